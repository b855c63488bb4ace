/*
 * A banner that shows an icon beside title, detail and footer lines. It is created through
 * newInstance, so its values travel in the arguments bundle and survive the fragment being
 * recreated.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

class AdBannerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment was built without arguments, so create it
        // through newInstance.
        val args = requireArguments()
        return TextView(requireContext()).apply {
            text = listOf(args.getString(ARG_TITLE), args.getString(ARG_DETAIL), args.getString(ARG_FOOTER)).joinToString("\n")
            // The icon sits at the start edge before the text; an icon value of 0 shows no icon.
            setCompoundDrawablesRelativeWithIntrinsicBounds(args.getInt(ARG_ICON), 0, 0, 0)
            gravity = Gravity.CENTER_VERTICAL
            // Clicks reach the parent fragment only when it implements OnBannerClickListener;
            // otherwise they are ignored.
            setOnClickListener { (parentFragment as? OnBannerClickListener)?.onBannerClicked() }
        }
    }

    companion object {
        private const val ARG_ICON = "icon"
        private const val ARG_TITLE = "title"
        private const val ARG_DETAIL = "detail"
        private const val ARG_FOOTER = "footer"

        fun newInstance(@DrawableRes icon: Int, title: String, detail: String, footer: String): Fragment =
            AdBannerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ICON, icon)
                    putString(ARG_TITLE, title)
                    putString(ARG_DETAIL, detail)
                    putString(ARG_FOOTER, footer)
                }
            }
    }
}

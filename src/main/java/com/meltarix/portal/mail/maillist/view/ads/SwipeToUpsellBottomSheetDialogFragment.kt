/*
 * Bottom sheet that shows an upsell message containing the branded app name and reports user
 * actions to a listener. The listener is the parent fragment if it implements
 * SwipeToUpsellBottomSheetDialogFragmentListener, and otherwise the hosting activity. It is
 * resolved lazily, so a missing listener only throws when the sheet is shown, a button is tapped
 * or the dialog is cancelled. Both buttons dismiss the sheet before notifying the listener.
 */
package com.meltarix.portal.mail.maillist.view.ads

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meltarix.portal.mail.maillist.R

class SwipeToUpsellBottomSheetDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "SwipeToUpsellBottomSheetDialogFragment"

        @JvmStatic
        fun newInstance(): SwipeToUpsellBottomSheetDialogFragment =
            SwipeToUpsellBottomSheetDialogFragment()
    }

    /**
     * Evaluated on first access and then cached. Throws IllegalArgumentException when neither the
     * parent fragment nor the activity implements the listener.
     */
    private val callback by lazy {
        (
            parentFragment as? SwipeToUpsellBottomSheetDialogFragmentListener
                ?: activity as? SwipeToUpsellBottomSheetDialogFragmentListener
            ) ?: throw IllegalArgumentException("Parent of $this has to implement " +
            "SwipeToUpsellBottomSheetDialogFragmentListener interface")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(
            R.layout.bottom_sheet_swipe_to_upsell_new,
            container
        )

            val appName = getString(R.string.branded_app_name)
            // The app name is passed as the format argument of the message string.
            val messageText = getString(R.string.bottom_sheet_upsell_message_text, appName)
            view.findViewById<TextView>(R.id.bottomSheetSwipeToUpSellMessageTextView).text =
                messageText

            view.findViewById<View>(R.id.bottomSheetSwipeToUpSellButton).setOnClickListener {
                dismiss()
                callback.onSwipeToUpsellBottomSheetAction()
            }

            view.findViewById<View>(R.id.bottomSheetSwipeToUpSellCloseImageView).setOnClickListener {
                dismiss()
                callback.onSwipeToUpsellBottomSheetUserCancel()
            }

            // Show the bottom sheet expanded and skip the collapsed state
            dialog?.setOnShowListener {
                // Reports a view each time the dialog is shown, before the sheet is forced open.
                callback.onSwipeToUpsellBottomSheetView()
                // The inflated view's parent is the sheet container that the dialog wraps the
                // content in, so the behavior is taken from that container.
                with(BottomSheetBehavior.from(view.parent as View)) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                }
            }

        return view
    }

    /**
     * Runs on back press or an outside tap. The dismiss() calls in the button handlers do not
     * reach onCancel, so each exit path sends exactly one listener callback.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback.onSwipeToUpsellBottomSheetDismiss()
    }
}

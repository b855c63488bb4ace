package com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetMode.TIMELINE
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * Bottom sheet of actions whose entries depend on the [ActionBottomSheetMode]
 * passed to [ActionBottomSheetDialogFragment.newInstance].
 *
 * The parent fragment has to implement [OnEntryClickListener]; every clickable item
 * is reported through [OnEntryClickListener.onClickBottomSheet].
 */
class ActionBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Resolved on every access. It throws unless this sheet is shown as a child of a fragment that
     * implements the listener.
     */
    private val onClickListener: OnEntryClickListener get() {
        val parentContainerFragment = parentFragment
        if (parentContainerFragment is OnEntryClickListener) return parentContainerFragment
        throw IllegalArgumentException(
                "ParentFragment has to implement onClickListener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext())
        val inflatedView = View.inflate(context, R.layout.cloud_bottom_navigation_dialog, null)
        // Reads the listener here, so a parent without it makes dialog creation fail instead of a
        // later click.
        setOnClickListeners(inflatedView)
        dialog.setContentView(inflatedView)
        // The sheet container becomes the parent only after setContentView, so this cast must
        // follow it.
        val parentView = inflatedView.parent as View
        val params = parentView.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        // Falls back to -1 when the argument is missing.
        val modeValue = requireArguments().getInt(ARG_BOTTOM_SHEET_MODE, -1)
        if (ActionBottomSheetMode.fromValue(modeValue) == TIMELINE) {
            inflatedView.findViewById<View>(R.id.menu_new_folder).visibility = View.GONE
        }
        // The peek height is applied only when the container's behavior really is a
        // BottomSheetBehavior.
        if (behavior is BottomSheetBehavior<*>) {
            behavior.peekHeight = resources.getDimensionPixelSize(R.dimen.cloud_bottom_sheet_height)
        }
        return dialog
    }

    private fun setOnClickListeners(inflatedView: View) {
        val bottomSheetNavigation = inflatedView.findViewById<ViewGroup>(R.id.bottom_sheet_navigation_root)
        // The getter is read once into a local, so every child's click handler reuses the same
        // listener.
        val onClickListener = onClickListener
        // Only direct children of the root are wired, and each reports its own view id.
        bottomSheetNavigation.children.forEach {
            it.setOnClickListener { view ->
                onClickListener.onClickBottomSheet(view.id)
            }
        }
    }

    interface OnEntryClickListener {
        fun onClickBottomSheet(@IdRes viewId: Int)
    }

    companion object {
        /**
         * Exposed as a plain static field for Java callers. It holds the fully qualified class
         * name.
         */
        @JvmField
        val TAG: String = ActionBottomSheetDialogFragment::class.java.name
        private const val ARG_BOTTOM_SHEET_MODE = "bottom_sheet_mode"

        @JvmStatic
        fun newInstance(mode: ActionBottomSheetMode) =
                ActionBottomSheetDialogFragment().apply {
                    arguments = Bundle().apply {
                        // Stores the mode's int value, which onCreateDialog turns back into a mode
                        // through fromValue.
                        putInt(ARG_BOTTOM_SHEET_MODE, mode.value)
                    }
                }
    }
}

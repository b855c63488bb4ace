/*
 * Shows a dialog with a title, a message and a spinning progress bar that the user cannot cancel.
 * newInstance stores both strings in the arguments bundle and onCreateDialog reads them back, so
 * the text survives when the framework recreates the fragment.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class IndeterminateProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps do not close it, so whoever shows it must dismiss it.
        isCancelable = false
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getString(ARG_TITLE))
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        /**
         * The strings go into arguments rather than fields because a recreated fragment gets back
         * only its arguments.
         */
        fun newInstance(title: String, message: String): IndeterminateProgressDialogFragment? =
            IndeterminateProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                }
            }
    }
}

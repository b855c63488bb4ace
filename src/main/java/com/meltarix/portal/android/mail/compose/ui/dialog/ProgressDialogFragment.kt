/*
 * A dialog fragment that shows a spinner under a message string resource passed in through its
 * arguments.
 */
package com.meltarix.portal.android.mail.compose.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

class ProgressDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps don't close it; only code dismisses it.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getInt(ARG_MESSAGE))
            .setView(ProgressBar(requireContext()))
            .create()
    }

    companion object {
        private const val ARG_MESSAGE = "message"

        @JvmStatic
        fun newInstance(@StringRes message: Int) = ProgressDialogFragment().apply { arguments = bundleOf(ARG_MESSAGE to message) }
    }
}

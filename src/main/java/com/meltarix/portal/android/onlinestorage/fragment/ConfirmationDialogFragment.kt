/*
 * Shows a two-button confirmation dialog whose texts and tag come from its arguments. It reports
 * the pressed button on the app-wide ConfirmationDialogEventBus under that tag: true for positive,
 * false for negative. Creating it through newInstance puts every argument in place.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

class ConfirmationDialogFragment : DialogFragment() {

    class ConfirmationDialogEvent(val isPositive: Boolean)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val bus = ComponentProvider.getApplicationComponent().confirmationDialogEventBus
        /**
         * The tag routes the result to its listener. A missing tag makes the !! throw, and the
         * dialog is not created.
         */
        val tag = args.getString(ARG_TAG)!!
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ -> bus.post(tag, ConfirmationDialogEvent(true)) }
            .setNegativeButton(args.getString(ARG_NEGATIVE)) { _, _ -> bus.post(tag, ConfirmationDialogEvent(false)) }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_TAG = "tag"

        /**
         * The values are kept in the arguments Bundle rather than in fields, so they come back
         * when the system recreates the fragment.
         */
        fun newInstance(title: String, message: String, positiveButton: String, negativeButton: String, tag: String) =
            ConfirmationDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_POSITIVE, positiveButton)
                    putString(ARG_NEGATIVE, negativeButton)
                    putString(ARG_TAG, tag)
                }
            }
    }
}

/*
 * Asks whether to remove an account, naming its email address. The answer goes to the hosting
 * activity only if that activity implements the listener; a parent fragment is not asked.
 */
package com.meltarix.portal.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.mail.maillist.R

class ConfirmDeleteAccountDialogFragment : DialogFragment() {

    interface AccountDeletionConfirmationListener {
        fun onAccountDeletionConfirmed(accountUuid: String)
        /**
         * The uuid is nullable here because cancel passes the argument as read, even when it is
         * missing.
         */
        fun onAccountDeletionCanceled(accountUuid: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the uuid argument is missing, confirming does nothing and cancelling reports null.
        val uuid = requireArguments().getString(ARG_UUID)
        val listener = activity as? AccountDeletionConfirmationListener
        return AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.settings_remove_account_question, requireArguments().getString(ARG_EMAIL)))
            .setPositiveButton(R.string.settings_remove_account) { _, _ -> uuid?.let { listener?.onAccountDeletionConfirmed(it) } }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onAccountDeletionCanceled(uuid) }
            .create()
    }

    companion object {
        private const val ARG_UUID = "account_uuid"
        private const val ARG_EMAIL = "account_email"

        @JvmStatic
        fun newInstance(accountUuid: String, accountEmail: String) =
            ConfirmDeleteAccountDialogFragment().apply { arguments = bundleOf(ARG_UUID to accountUuid, ARG_EMAIL to accountEmail) }
    }
}

/*
 * Shows a PGP activation message in a plain alert whose only button, OK, just dismisses it.
 */
package com.meltarix.portal.ui.pgp

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.mail.maillist.R

class ActivatePGPOnMobileDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.pgp_activate_on_mobile)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    companion object {
        @JvmStatic
        fun newInstance(accountId: Long, mailId: Long, folderId: Long, context: Context?) = ActivatePGPOnMobileDialogFragment().apply {
            arguments = bundleOf("account_id" to accountId, "mail_id" to mailId, "folder_id" to folderId)
        }
    }
}

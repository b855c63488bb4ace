/*
 * Dialog that lists the account's folders as targets for a move. The account and current folder
 * ids come from the arguments that newInstance sets. The chosen folder's id goes to a Callback,
 * implemented either by the parent fragment or, failing that, by the activity.
 */
package com.meltarix.portal.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.R

class ChooseFolderDialogFragment : DialogFragment() {

    fun interface Callback {
        fun onFolderChosen(folderId: Long)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val component = ComponentProvider.getApplicationComponent()
        val account = component.preferences.getAccount(args.getLong(ARG_ACCOUNT_ID))
        // When the argument is absent, -1 is used.
        val currentFolderId = args.getLong(ARG_CURRENT_FOLDER_ID, -1L)
        // Leaves out the current folder, the types in NO_TARGET_TYPES and smart inbox types. An
        // unknown account gives an empty list, and the dialog then shows no items.
        val folders = account?.let { component.folderDao.getAllByAccountSorted(it.uuid) }.orEmpty()
            .filter { it.id != currentFolderId && it.type !in NO_TARGET_TYPES && !FolderTypes.isSmartInboxFolderType(it.type) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.mail_list_move)
            .setItems(folders.map { it.name.orEmpty() }.toTypedArray()) { _, which ->
                (parentFragment as? Callback ?: activity as? Callback)?.onFolderChosen(folders[which].id)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "ChooseFolderDialogFragment.accountId"
        private const val ARG_CURRENT_FOLDER_ID = "ChooseFolderDialogFragment.currentFolderId"
        /** Drafts and the outbox take no mails that are moved. */
        private val NO_TARGET_TYPES = setOf(1, 4)

        @JvmStatic
        fun newInstance(accountId: Long, currentFolderId: Long) = ChooseFolderDialogFragment().apply {
            arguments = bundleOf(ARG_ACCOUNT_ID to accountId, ARG_CURRENT_FOLDER_ID to currentFolderId)
        }
    }
}

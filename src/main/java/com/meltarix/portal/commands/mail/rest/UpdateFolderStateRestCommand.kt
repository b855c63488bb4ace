/*
 * Marks a stored folder's sync state as true and, on an initial sync, syncs that folder for its
 * account through MailSyncer. The state is written before the account lookup, so it stays set when
 * that lookup throws.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.injection.ComponentProvider

class UpdateFolderStateRestCommand(
    private val folderProviderClient: FolderProviderClient,
    private val folderId: Long,
    private val initialSync: Boolean,
) : CompletableCommand {
    override fun doCommand() {
        val component = ComponentProvider.getApplicationComponent()
        val folder = component.folderDao.getByIdNotSuspend(folderId) ?: throw CommandException("No folder $folderId")
        component.folderDao.updateFolderSyncState(folderId, true)
        if (initialSync) {
            val account = component.preferences.getAccount(folder.accountId) ?: throw CommandException("No account")
            component.mailSyncer.syncFolder(account, folder)
        }
    }
}

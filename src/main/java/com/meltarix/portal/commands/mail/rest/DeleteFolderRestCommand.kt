/*
 * Deletes a folder on the server, then removes it and the folders getSubFolders returns for it
 * from the local database. A missing account or folder throws CommandException before any server
 * call.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.injection.ComponentProvider

class DeleteFolderRestCommand(private val accountId: Long, private val folderId: Long) : CompletableCommand {
    override fun doCommand() {
        val component = ComponentProvider.getApplicationComponent()
        val account = component.preferences.getAccount(accountId) ?: throw CommandException("No account $accountId")
        val folder = component.folderDao.getByIdNotSuspend(folderId) ?: throw CommandException("No folder $folderId")
        callServer("Delete folder") { communicatorOf(account.uuid).deleteFolder(folder.remoteFolderUid) }
        (component.folderDao.getSubFolders(folderId).map { it.id } + folderId).forEach {
            // Subfolder ids come first and the folder itself last, each losing its mails before
            // its row. With subfolders 8 and 9 under 7, the ids go 8, 9, 7.
            component.mailDao.deleteAllMailsInFolder(it)
            component.folderDao.deleteById(it)
        }
    }
}

/*
 * Builds REST commands for mail actions that act on both the server and the local database. Each
 * anonymous command reaches the server through callServer, so a refusal or a lost connection
 * throws a QueueException. A lookup that finds no account or folder throws a permanent one before
 * any server call.
 */
package com.meltarix.portal.core.controller.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.commands.mail.rest.GetSpamSettingCommand
import com.meltarix.portal.commands.mail.rest.callServer
import com.meltarix.portal.commands.mail.rest.communicatorOf

class CommandsProvider(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val mailDao: MailDao,
    private val attachmentDao: AttachmentDao,
) {
    fun getSpamSettingCommand(account: Account): CompletableCommand = GetSpamSettingCommand(account.id)

    fun getDeleteAllMailsInFolderRestCommand(accountId: Long, folderType: Int) = object : CompletableCommand {
        override fun doCommand() {
            val account = preferences.getAccount(accountId) ?: throw QueueException("No account $accountId", true)
            val folder = folderDao.getFolder(account.uuid, folderType) ?: throw QueueException("No folder of type $folderType", true)
            // The server empties the folder first, so a server failure leaves the local
            // attachments, mails and folder row untouched.
            callServer("Empty folder") { communicatorOf(account.uuid).deleteAllMails(folder.remoteFolderUid) }
            attachmentDao.deleteAttachmentsByMailIds(mailDao.getMails(folder.id).map { it.id })
            mailDao.deleteAllMailsInFolder(folder.id)
            // Keeps the folder's name and writes 0 into the two numeric fields.
            folderDao.updateFolder(folder.id, folder.name, 0, 0)
        }
    }

    fun getSetFlagsRestCommand(accountUuid: String, mailUris: List<String>, flags: Map<String, Boolean>) = object : CompletableCommand {
        // Makes one call per URI in list order. A failure stops the loop, leaving earlier URIs
        // already changed on the server.
        override fun doCommand() = mailUris.forEach { uri ->
            callServer("Set flags") { communicatorOf(accountUuid).setFlags(mailIdOf(uri), flags) }
        }
    }

    fun getMoveMailsRestCommand(accountUuid: String, mailUris: List<String>, targetFolderId: Long) = object : CompletableCommand {
        override fun doCommand() {
            val target = folderDao.getByIdNotSuspend(targetFolderId) ?: throw QueueException("No folder $targetFolderId", true)
            mailUris.forEach { uri ->
                callServer("Move") { communicatorOf(accountUuid).moveMail(mailIdOf(uri), target.remoteFolderUid) }
            }
        }
    }

    fun getDeleteMailsRestCommand(accountUuid: String, mailUris: List<String>) = object : CompletableCommand {
        override fun doCommand() = mailUris.forEach { uri ->
            callServer("Delete") { communicatorOf(accountUuid).deleteMail(mailIdOf(uri)) }
        }
    }

    private fun mailIdOf(uri: String) = uri.substringAfterLast('/')
}

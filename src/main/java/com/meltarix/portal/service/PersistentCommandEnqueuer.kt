package com.meltarix.portal.service

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.core.controller.rest.CommandsProvider
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PersistentCommandEnqueuer(
    private val mailDao: MailDao,
    private val folderDao: FolderDao,
    private val commandsProvider: CommandsProvider,
    private val preferences: Preferences,
    private val executor: RxCommandExecutor = RxCommandExecutor(Schedulers.single()),
) {

    fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) = toggleStar(setOf(mailId), starred)

    fun toggleStar(mailIds: Set<Long>, starred: Boolean) = forAccounts(mailIds) { uuid, mails ->
        mailDao.updateMailStarredState(uuid, mails.map { it.remoteMailUid }, starred)
        commandsProvider.getSetFlagsRestCommand(uuid, mails.map { it.remoteMailUid }, mapOf(FLAGGED to starred))
    }

    fun toggleUnread(mailIds: Set<Long>, unread: Boolean) = forAccounts(mailIds) { uuid, mails ->
        mailDao.updateMailsUnreadState(mails.map { it.id }, unread)
        commandsProvider.getSetFlagsRestCommand(uuid, mails.map { it.remoteMailUid }, mapOf(SEEN to !unread))
    }

    fun setSpam(mailIds: Set<Long>, spam: Boolean) = forAccounts(mailIds) { uuid, mails ->
        val target = folderDao.getFolder(uuid, if (spam) SPAM else INBOX) ?: return@forAccounts null
        move(uuid, mails, target.id)
    }

    fun moveMessages(mailIds: Set<Long>, targetFolderId: Long) = forAccounts(mailIds) { uuid, mails ->
        val target = folderDao.getByIdNotSuspend(targetFolderId) ?: return@forAccounts null
        move(uuid, mails, target.id)
    }

    fun deleteMails(mailIds: Set<Long>) = forAccounts(mailIds) { uuid, mails ->
        mailDao.deleteByIds(mails.map { it.id })
        commandsProvider.getDeleteMailsRestCommand(uuid, mails.map { it.remoteMailUid })
    }

    /** Moves the account's mails with the server uids [uids] to the trash. */
    fun deleteMessageByUId(accountId: Long, uids: Array<String>) {
        val trash = preferences.getAccount(accountId)?.let { folderDao.getFolder(it.uuid, TRASH) } ?: return
        moveMessages(mailsByUid(accountId, uids), trash.id)
    }

    fun moveMessagesByUid(accountId: Long, uids: Array<String>, targetFolderId: Long) = moveMessages(mailsByUid(accountId, uids), targetFolderId)

    fun toggleStarByMailUid(accountId: Long, uids: Array<String>, starred: Boolean) = toggleStar(mailsByUid(accountId, uids), starred)

    private fun mailsByUid(accountId: Long, uids: Array<String>) =
        mailDao.getMailsByRemoteUids(accountId, uids.map { "../../Mail/$it" }).map { it.id }.toSet()

    fun emptyFolder(accountId: Long, folderType: Int) {
        run(commandsProvider.getDeleteAllMailsInFolderRestCommand(accountId, folderType))
    }

    private fun move(uuid: String, mails: List<MailEntity>, folderId: Long): CompletableCommand {
        mailDao.moveMails(uuid, mails.map { it.remoteMailUid }, folderId)
        return commandsProvider.getMoveMailsRestCommand(uuid, mails.map { it.remoteMailUid }, folderId)
    }

    private fun forAccounts(mailIds: Set<Long>, change: (String, List<MailEntity>) -> CompletableCommand?) {
        mailIds.mapNotNull { runCatching { mailDao.getMail(it) }.getOrNull() }
            .groupBy { it.accountUid }
            .forEach { (uuid, mails) -> change(uuid, mails)?.let(::run) }
    }

    private fun run(command: CompletableCommand) {
        executor.asyncObservable(command).subscribe({}, { Timber.w(it, "Mail server command failed") })
    }

    private companion object {
        const val SEEN = "seen"
        const val FLAGGED = "flagged"
        const val INBOX = 0
        const val SPAM = 5
        const val TRASH = 3
    }
}

/*
 * Each mail change loads the mails by id, groups them by account uuid, and for each account
 * changes the local database before queuing one operation from the factory. A change that returns
 * null, such as one with a missing target folder, skips that account's group. The uid-based
 * methods first turn server uids into local ids. Emptying folders and listing folders only queue
 * operations.
 */
package com.meltarix.portal.service

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.queue.delete.DeleteMailsOperationData
import com.meltarix.portal.queue.emptyfolder.EmptyFolderOperationData
import com.meltarix.portal.queue.listfolders.ListFoldersOperationData
import com.meltarix.portal.queue.move.MoveMailsOperationData
import com.meltarix.portal.queue.setflag.SetFlagOperationData
import com.meltarix.portal.queue.setspam.SetSpamOperationData

/** Changes the mails on the device at once and queues the operation that makes the change on the server. */
class PersistentCommandEnqueuer(
    private val mailDao: MailDao,
    private val folderDao: FolderDao,
    private val preferences: Preferences,
    private val operationQueue: OperationQueue,
    private val operationFactory: MailOperationFactory,
) {

    fun toggleStar(accountId: Long, mailId: Long, starred: Boolean) = toggleStar(setOf(mailId), starred)

    fun toggleStar(mailIds: Set<Long>, starred: Boolean) = forAccounts(mailIds) { uuid, mails ->
        mailDao.updateMailStarredState(uuid, mails.uris, starred)
        // The first mail's account id is used for the whole group, which shares one account uuid.
        operationFactory.createSetFlagOperation(SetFlagOperationData(mails[0].accountId, mails.ids, mails.uris, FLAGGED, starred))
    }

    fun toggleUnread(mailIds: Set<Long>, unread: Boolean) = forAccounts(mailIds) { _, mails ->
        mailDao.updateMailsUnreadState(mails.ids, unread)
        // The server flag is seen, the opposite of unread: marking mails unread sends seen =
        // false.
        operationFactory.createSetFlagOperation(SetFlagOperationData(mails[0].accountId, mails.ids, mails.uris, SEEN, !unread))
    }

    fun setSpam(mailIds: Set<Long>, spam: Boolean) = forAccounts(mailIds) { uuid, mails ->
        val target = folderDao.getFolder(uuid, if (spam) SPAM else INBOX) ?: return@forAccounts null
        mailDao.moveMails(uuid, mails.uris, target.id)
        operationFactory.createSetSpamOperation(SetSpamOperationData(mails[0].accountId, mails.ids, mails.uris, spam))
    }

    fun moveMessages(mailIds: Set<Long>, targetFolderId: Long) = forAccounts(mailIds) { uuid, mails ->
        val target = folderDao.getByIdNotSuspend(targetFolderId) ?: return@forAccounts null
        mailDao.moveMails(uuid, mails.uris, target.id)
        operationFactory.createMoveMailsOperation(MoveMailsOperationData(mails[0].accountId, mails.ids, mails.uris, target.id))
    }

    fun deleteMails(mailIds: Set<Long>) = forAccounts(mailIds) { _, mails ->
        mailDao.deleteByIds(mails.ids)
        operationFactory.createDeleteMailOperation(DeleteMailsOperationData(mails[0].accountId, mails.ids, mails.uris))
    }

    /** Moves the account's mails with the server uids [uids] to the trash. */
    fun deleteMessageByUId(accountId: Long, uids: Array<String>) {
        // An unknown account or a missing trash folder returns without changing anything.
        val trash = preferences.getAccount(accountId)?.let { folderDao.getFolder(it.uuid, TRASH) } ?: return
        // Goes through moveMessages, so the server gets a move into the trash, not a delete.
        moveMessages(mailsByUid(accountId, uids), trash.id)
    }

    fun moveMessagesByUid(accountId: Long, uids: Array<String>, targetFolderId: Long) = moveMessages(mailsByUid(accountId, uids), targetFolderId)

    fun toggleStarByMailUid(accountId: Long, uids: Array<String>, starred: Boolean) = toggleStar(mailsByUid(accountId, uids), starred)

    private fun mailsByUid(accountId: Long, uids: Array<String>) =
        mailDao.getMailsByRemoteUids(accountId, uids.map { "../../Mail/$it" }).map { it.id }.toSet()

    fun emptyFolder(accountId: Long, folderType: Int) {
        // No folder of that type means nothing is queued; unlike the mail changes, nothing local
        // changes before queuing.
        val folderId = folderDao.getFolderId(accountId, folderType) ?: return
        operationQueue.enqueue(operationFactory.createEmptyFolderOperation(EmptyFolderOperationData(folderId, accountId, folderType)))
    }

    /** Queues fetching the folder list of the account (of every account for the unified inbox). */
    fun listFolders(accountId: Long) = preferences.accounts.filter { accountId == ALL_ACCOUNTS || it.id == accountId }.forEach {
        // One operation for each matching account; an id that matches no account queues nothing.
        operationQueue.enqueue(operationFactory.createListFolderOperation(ListFoldersOperationData(it.id)))
    }

    /**
     * change makes the local edit for one account's mails and returns the operation to queue, or
     * null to queue nothing.
     */
    private fun forAccounts(mailIds: Set<Long>, change: (String, List<MailEntity>) -> Operation<out OperationData>?) {
        // Ids whose lookup throws or returns null are dropped, so empty input or unknown ids queue
        // nothing; groups keep the order in which their accounts first appear.
        mailIds.mapNotNull { runCatching { mailDao.getMail(it) }.getOrNull() }
            .groupBy { it.accountUid }
            .forEach { (uuid, mails) -> change(uuid, mails)?.let(operationQueue::enqueue) }
    }

    private val List<MailEntity>.ids get() = map { it.id }
    /**
     * Mapped from the same list as ids, so uris and ids match index by index.
     */
    private val List<MailEntity>.uris get() = map { it.remoteMailUid }

    /**
     * INBOX and SPAM have the same values as in the spam operation, and ALL_ACCOUNTS the same as
     * in the new-mail notification builder.
     */
    private companion object {
        const val SEEN = "seen"
        const val FLAGGED = "flagged"
        const val INBOX = 0
        const val SPAM = 5
        const val TRASH = 3
        const val ALL_ACCOUNTS = -100L
    }
}

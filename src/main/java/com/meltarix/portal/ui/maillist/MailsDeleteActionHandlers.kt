/*
 * Two delete strategies. The server handler enqueues persistent commands: it deletes mails for
 * good when their folder type is in the final set and otherwise moves them to their account's
 * trash. Its undo moves them back and re-stars the starred ones. The local handler removes items
 * through a supplied function and keeps them by id in memory, so that undo can pass them to
 * restore.
 */
package com.meltarix.portal.ui.maillist

import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.service.PersistentCommandEnqueuer

class MailsServerDeleteActionHandler(
    private val enqueuer: PersistentCommandEnqueuer,
    private val mailDao: MailDao,
    private val folderDao: FolderDao,
) : MailsDeleteActionHandler {

    override suspend fun deleteMails(ids: Set<Long>, accountId: Long) {
        // Ids whose lookup throws are skipped.
        val mails = ids.mapNotNull { runCatching { mailDao.getMail(it) }.getOrNull() }
        // A mail whose folder is missing counts as movable, because null is not in the set.
        val (final, movable) = mails.partition { folderDao.getByIdNotSuspend(it.folderId)?.type in FINAL_DELETE_FOLDER_TYPES }
        if (final.isNotEmpty()) enqueuer.deleteMails(final.map { it.id }.toSet())
        // Grouped by accountUid because each account has its own trash. An account without a trash
        // folder keeps its mails where they are.
        movable.groupBy { it.accountUid }.forEach { (uuid, accountMails) ->
            val trash = folderDao.getFolder(uuid, TRASH) ?: return@forEach
            enqueuer.moveMessages(accountMails.map { it.id }.toSet(), trash.id)
        }
    }

    override suspend fun undoDeletion(ids: List<Long>, folderId: Long, starredIds: List<Long>) {
        enqueuer.moveMessages(ids.toSet(), folderId)
        // Stars are restored only when some of the mails were starred.
        if (starredIds.isNotEmpty()) enqueuer.toggleStar(starredIds.toSet(), true)
    }

    private companion object {
        const val TRASH = 3
        val FINAL_DELETE_FOLDER_TYPES = setOf(3, 5)
    }
}

class LocalMailsDeleteActionHandler<T>(
    private val remove: (Set<Long>) -> Map<Long, T>,
    private val restore: (List<T>) -> Unit,
) : MailsDeleteActionHandler {
    /**
     * Entries leave the map on undo. Ids that were never deleted through this instance are
     * skipped.
     */
    private val removed = mutableMapOf<Long, T>()

    override suspend fun deleteMails(ids: Set<Long>, accountId: Long) {
        // A second delete of the same id overwrites the item kept for it.
        removed.putAll(remove(ids))
    }

    override suspend fun undoDeletion(ids: List<Long>, folderId: Long, starredIds: List<Long>) {
        restore(ids.mapNotNull { removed.remove(it) })
    }
}

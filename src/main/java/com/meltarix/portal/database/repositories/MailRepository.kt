/*
 * Keeps a local mail store up to date by wrapping a lazily obtained Room mail DAO and a provider
 * client, for reading, deleting, moving, starring and hiding mails. Every call fetches the
 * database through mailDatabase.get(), so the database is only opened when first used. Bulk
 * operations split their input into chunks of at most 950 and make one DAO call per chunk.
 * Starring and moving then send one content-resolver notification, built from the provider
 * authority, after all chunks are done. During sync pruning, unstarred surplus mails are deleted
 * and starred ones are hidden and marked unsynced, inside runInTransaction.
 */
package com.meltarix.portal.database.repositories

import android.content.Context
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.core.restmail.sync.VirtualMailItem
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.MailIdStarred
import com.meltarix.portal.database.orm.NotificationMail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.repository.BaseRepository
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * The repository is also a CoroutineScope, so coroutines started on it run with the context
 * declared below.
 */
@SuppressWarnings("TooManyFunctions")
class MailRepository(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
    private val mailProviderClient: MailProviderClient,
) : BaseRepository(mailDatabase), CoroutineScope {

    /**
     * The authority is resolved once, at construction, and every notification URI in this class is
     * built from it.
     */
    private val authority = RoomMailProvider.getAuthority(context)

    /**
     * The scope's own Job is the parent of any coroutine launched here, so cancelling it cancels
     * them all; work runs on the IO dispatcher.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    fun deleteAllMailsInFolder(folderId: Long) {
        mailDatabase.get().mailDao().deleteAllMailsInFolder(folderId)
    }

    /**
     * Example: 2000 ids become chunks of 950, 950 and 100, giving three deleteByIds calls. An
     * empty list gives no chunks and no DAO call. Each chunk is a separate call, so its changes
     * are only atomic with the others when the caller wraps them in a transaction.
     */
    fun deleteMailsByIds(mailIds: List<Long>) {
        val batchSize = 950
        val batches = mailIds.chunked(batchSize)
        for (batch in batches) {
            mailDatabase.get().mailDao().deleteByIds(batch)
        }
    }

    /**
     * Chunks the uids the same way as deleteMailsByIds, and every chunk is scoped to the same
     * account.
     */
    fun deleteMailsByRemoteUids(accountUuid: String, remoteMailUids: List<String>) {
        val batchSize = 950
        val uidBatches = remoteMailUids.chunked(batchSize)
        for (batch in uidBatches) {
            mailDatabase.get().mailDao().deleteByUids(accountUuid, batch)
        }
    }

    fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String) = mailDatabase.get()
        .mailDao().deleteMailsForAccountAndGetDeletedIds(accountUuid)

    /**
     * Returns null when the DAO finds no row; otherwise the entity is converted with toMail.
     */
    fun getMail(folderId: Long, remoteMailUid: String): Mail? {
        val mail = mailDatabase.get().mailDao().getMail(folderId, remoteMailUid)
        return mail?.toMail()
    }

    fun getMail(mailId: Long): Mail? {
        val mail = mailDatabase.get().mailDao().getMail(mailId)
        return mail?.toMail()
    }

    fun updateMailSyncedState(mailId: Long, isSynced: Boolean, isVisible: Boolean) {
        mailDatabase.get().mailDao().updateMailSyncedState(mailId, isSynced, isVisible)
    }

    /**
     * Offset defaults to -1 and page size to 50, and both are passed unchanged to the client. The
     * client's result is cast to List<VirtualMailItem>.
     */
    fun getVirtualMailItems(accountId: Long, virtualFolderId: Long, offset: Int = -1, pageSize: Int = 50): List<VirtualMailItem> =
        mailProviderClient.getVirtualMailItemsWithOffset(
            accountId,
            virtualFolderId,
            offset,
            pageSize,
        ) as List<VirtualMailItem>

    fun getRemoteMailUids(
        folderId: Long,
        accountId: Long,
        includeInboxAds: Boolean,
        includeHiddenBecauseDeleted: Boolean,
    ): List<String> {
        return mailProviderClient.getMailUids(folderId, accountId, includeInboxAds, includeHiddenBecauseDeleted)
            .toList()
    }

    /**
     * The limit defaults to 0. Each returned entity is reduced to its id and starred flag for the
     * pruning loop below.
     */
    private fun getRedundantMails(accountUuid: String, folderId: Long, limit: Int = 0) =
        mailDatabase.get().mailDao().getRedundantMailIdsAndStarred(accountUuid, folderId, limit)
            .map { mailEntity ->
                MailIdStarred(mailEntity.id, mailEntity.isStarred)
            }

    /**
     * One notification is sent after all batches, not one per batch. An empty array makes no DAO
     * call but still notifies.
     */
    fun updateMailStarredState(accountUuid: String, remoteMailUids: Array<String>, isStarred: Boolean) {
        remoteMailUids.toList().chunked(950).forEach { batch ->
            mailDatabase.get().mailDao().updateMailStarredState(accountUuid, batch, isStarred)
        }
        context.contentResolver.notifyChange(RoomMailProvider.getMailStarredUri(authority), null)
    }

    fun moveMessages(accountUuid: String, remoteMailUids: Array<String>, folderId: Long) {
        // toSet drops duplicate uids before chunking, so ["a","a","b"] becomes the single batch
        // ["a","b"].
        remoteMailUids.toSet().chunked(950).forEach { batch ->
            mailDatabase.get().mailDao().moveMails(
                accountUuid = accountUuid,
                remoteMailUids = batch,
                folderId = folderId,
            )
        }
        context.contentResolver.notifyChange(RoomMailProvider.getMailMovedUri(authority), null)
    }

    /**
     * flatMap joins each chunk's results in chunk order into one list.
     */
    fun getMailsByRemoteUuids(accountId: Long, databaseMailUuids: List<String>): List<MailEntity> {
        return databaseMailUuids.chunked(950).flatMap { uuids ->
            mailDatabase.get().mailDao().getMailsByRemoteUids(accountId, uuids)
        }
    }

    /**
     * Uses the single-mail URI when an id is given and getSingleMailUri returns non-null;
     * otherwise it falls back to the general mail URI.
     */
    private fun notifyUpdates(mailId: Long? = null) {
        val uri = if (mailId != null) {
            RoomMailProvider.getSingleMailUri(authority, mailId)
                ?: RoomMailProvider.getMailUri(authority)
        } else {
            RoomMailProvider.getMailUri(authority)
        }
        context.contentResolver.notifyChange(uri, null)
    }

    fun notifyUpdatesExtended() {
        context.contentResolver.notifyChange(RoomMailProvider.getMailExtendedViewUri(authority), null)
    }

    fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int {
        return mailDatabase.get().mailDao().getNumberOfSyncedMails(accountUuid, folderId)
    }

    fun getSyncPointDateMillis(accountUuid: String, folderId: Long): Long? {
        return mailDatabase.get().mailDao().getSyncPointDateMillis(accountUuid, folderId)
    }

    fun getSyncPointDateMillisIncludingHiddenMails(accountUuid: String, folderId: Long): Long? {
        return mailDatabase.get().mailDao().getSyncPointDateMillisIncludingHiddenMails(accountUuid, folderId)
    }

    /**
     * maxMailsToKeepInSync is passed as the limit to getRedundantMails.
     */
    fun removeRemovableMessagesOutsideOfSyncInterval(accountUuid: String, folderId: Long, maxMailsToKeepInSync: Int) {
        val redundantMails = getRedundantMails(accountUuid, folderId, maxMailsToKeepInSync)
        // Returning early means no transaction is opened when there is nothing to prune.
        if (redundantMails.isEmpty()) {
            return
        }
        runInTransaction {
            val mailsToDelete = ArrayList<Long>(redundantMails.size)
            // Example: redundant mails (1, unstarred), (2, starred) and (3, unstarred) lead to ids
            // 1 and 3 being deleted. Mail 2 is set to unsynced and invisible, and a notification
            // is sent for it alone.
            for (mail in redundantMails) {
                // mails flagged STARRED are just removed from SYNC, that is to not sync them again
                if (!mail.isStarred) {
                    mailsToDelete.add(mail.id)
                } else {
                    Timber.d("While calculating redundant emails we hide mail: %s", mail.id)
                    updateMailSyncedState(mail.id, false, false)
                    notifyUpdates(mail.id)
                }
            }
            Timber.d("Sync wants to remove redundant emails: %s", mailsToDelete.size)
            // Deletion happens once, after the loop, and is chunked by deleteMailsByIds; no
            // general notifyUpdates call is made for the deleted ids here.
            deleteMailsByIds(mailsToDelete)
        }
    }

    fun getSyncedMailIds(uuid: String, id: Long): List<MailIdEntity> {
        return mailDatabase.get().mailDao().getSyncedMailIds(uuid, id)
    }

    /**
     * Each chunk of at most 950 uids is queried within the folder, and the results are joined in
     * chunk order.
     */
    fun getExistingRemoteMailUids(folderId: Long, messageUids: List<String>): List<String> {
        return messageUids.chunked(950).flatMap { uids ->
            mailDatabase.get().mailDao().getSpecificDistinctRemoteMailUids(folderId, uids)
        }
    }

    /**
     * distinctUntilChanged runs before map, so an entity equal to the previous one is neither
     * mapped nor emitted again.
     */
    fun getMailUpdatesFlowable(id: Long) = mailDatabase.get().mailDao().getByIdFlowable(id)
        .distinctUntilChanged()
        .map { it.toMail() }

    /**
     * Unlike getMailUpdatesFlowable, the folder, account and global flows emit the DAO's rows
     * without any mapping.
     */
    fun getFolderMailUpdatesFlowByFolder(folderId: Long) = mailDatabase.get()
        .mailDao()
        .getMailsByFolderIdFlow(folderId)
        .distinctUntilChanged()

    fun getFolderMailUpdatesFlowByAccount(accountId: Long) = mailDatabase.get()
        .mailDao()
        .getMailsByAccountIdFlow(accountId)
        .distinctUntilChanged()

    fun getFolderMailUpdatesFlow() = mailDatabase.get()
        .mailDao()
        .getMailsFlow()
        .distinctUntilChanged()

    /**
     * The set is chunked, and each chunk is passed to the DAO as an array; hiddenSwipeDeleted is
     * passed through as given.
     */
    fun setMessagesHidden(mailIds: Set<Long>, hiddenSwipeDeleted: Int) {
        mailIds.chunked(950).forEach { batch ->
            mailDatabase.get().mailDao().updateMailsHiddenState(batch.toTypedArray(), hiddenSwipeDeleted)
        }
    }

    fun getInboxAdsByFolder(accountId: Long, folderId: Long) =
        mailDatabase.get().mailDao().getInboxAdsByFolderId(accountId, folderId)

    fun deleteAllInboxAds() {
        mailDatabase.get().mailDao().deleteAllInboxAds()
    }

    /**
     * Rows newer than lastChecked, as the DAO filters them, are each converted with
     * NotificationMail.fromNotificationMail.
     */
    fun getNewMailsInSyncedFolder(accountId: Long, lastChecked: Long): List<NotificationMail> =
        mailDatabase.get().mailDao()
            .getNewMailsInSyncedFolder(accountId, lastChecked)
            .map { NotificationMail.fromNotificationMail(it) }

}

/*
 * Reads and writes mail rows through Room. Reads come in three forms: one-shot blocking or suspend
 * calls, Flow or Flowable streams that emit again when the queried tables change, and filtered
 * listings over per-category views. Writes are bulk updates and deletes, keyed either by local ids
 * or by an account uuid plus remote uids. insertOrUpdate and deleteMailsForAccountAndGetDeletedIds
 * combine several of these queries into one operation, so their order of calls matters.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery

import com.meltarix.portal.android.database.room.entities.ExtendedMailView
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailStarredEntity
import com.meltarix.portal.android.database.room.entities.NotificationMailView

import io.reactivex.Flowable

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

/**
 * Must be a compile-time constant because it is spliced into annotation SQL; the unified inbox
 * query excludes rows whose folder_type appears in this list.
 */
private const val NON_SEARCHABLE_FOLDER_TYPES_FOR_VIRTUAL_FOLDERS = "3, 5, 2"

@Dao
abstract class MailDao : BaseDao<MailEntity>() {
    /**
     * Blocking read of every row in one folder, with no visibility or hidden filtering.
     */
    @Query("SELECT * FROM mails WHERE folder_id = :folderId")
    abstract fun getMails(folderId: Long): List<MailEntity>

    @Query("SELECT * FROM mails")
    abstract fun getMailsFlow(): Flow<List<MailEntity>>

    @Query("SELECT * FROM mails WHERE id = :id")
    abstract fun getByIdFlowable(id: Long): Flowable<MailEntity>

    /**
     * The nullable element type lets the stream emit null while no row with this id exists, unlike
     * the Flowable variant above.
     */
    @Query("SELECT * FROM mails WHERE id = :id")
    abstract fun getByIdFlow(id: Long): Flow<MailEntity?>

    @Query("SELECT * FROM mails WHERE id = :id")
    abstract suspend fun getById(id: Long): MailEntity?

    @Query("SELECT * from mails WHERE id = :mailId")
    abstract fun getMail(mailId: Long): MailEntity

    /**
     * Matches a remote uid only within one account, because the same remote uid can occur under
     * different accounts; insertOrUpdate relies on this to find the local id of a conflicting row.
     */
    @Query("SELECT *, sync_status FROM mails WHERE remote_id = :uid AND account_uuid = :accountUid")
    abstract fun getByUid(uid: String, accountUid: String): MailEntity

    /**
     * The inner join drops mails whose account_uuid has no accounts row, so null comes back both
     * when the mail is missing and when its account is missing.
     */
    @Query("SELECT *, accounts.sync_enabled as isSyncEnabled from mails INNER JOIN accounts ON mails.account_uuid = accounts.uuid WHERE mails.account_uuid = :accountUid AND mails.remote_id = :remoteMailUid")
    abstract fun getMail(accountUid: String, remoteMailUid: String): ExtendedMailView?

    @Query("SELECT * FROM inbox_mails WHERE account_id = :accountId AND synced_at >= :lastChecked ORDER BY synced_at DESC LIMIT 10")
    abstract fun getNewMailsInSyncedFolder(accountId: Long, lastChecked: Long): List<NotificationMailView>

    /**
     * The caller builds the SQL and owns the returned Cursor, so the caller must close it.
     */
    @RawQuery
    abstract fun getMailCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    @Query("SELECT * FROM mails WHERE folder_id = :folderId")
    abstract fun getMailsByFolderIdFlow(folderId: Long): Flow<List<MailEntity>>

    @Query("SELECT * FROM mails WHERE account_id = :accountId")
    abstract fun getMailsByAccountIdFlow(accountId: Long): Flow<List<MailEntity>>

    /**
     * Each IN list acts as a tri-state filter: listOf(true, false) disables that filter,
     * listOf(true) keeps only matching rows, and an empty list matches nothing. For example,
     * isUnread = [true] with the other two lists set to [true, false] yields only the unread
     * newsletter mails of the account, newest first.
     */
    @Query(
        "SELECT * FROM newsletter_mails WHERE account_id = :accountId AND is_unread IN (:isUnread) AND has_attachment IN (:hasAttachments) AND is_starred IN (:isStarred) ORDER BY sent_timestamp DESC"
    )
    abstract fun getNewsletterFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    /**
     * Uses the same filter contract as the newsletter query, applied to the general_mails view.
     */
    @Query(
        "SELECT * FROM general_mails WHERE account_id = :accountId AND is_unread IN (:isUnread) AND has_attachment IN (:hasAttachments) AND is_starred IN (:isStarred) ORDER BY sent_timestamp DESC"
    )
    abstract fun getGeneralFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    @Query(
        "SELECT * FROM favorites_mails WHERE account_id = :accountId AND is_unread IN (:isUnread) AND has_attachment IN (:hasAttachments) AND is_starred IN (:isStarred) ORDER BY sent_timestamp DESC"
    )
    abstract fun getFavoritesFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    @Query(
        "SELECT * FROM social_mails WHERE account_id = :accountId AND is_unread IN (:isUnread) AND has_attachment IN (:hasAttachments) AND is_starred IN (:isStarred) ORDER BY sent_timestamp DESC"
    )
    abstract fun getSocialFolderMailFlow(
        accountId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    /**
     * Has no account filter, so it spans all accounts; rows in excluded folder types are kept only
     * when is_inbox_display_mail = 1.
     */
    @Query(
        "SELECT * FROM vfolder_mails WHERE (folder_type NOT IN ($NON_SEARCHABLE_FOLDER_TYPES_FOR_VIRTUAL_FOLDERS) OR is_inbox_display_mail = 1) AND is_unread IN (:isUnread) AND has_attachment IN (:hasAttachments) AND is_starred IN (:isStarred) ORDER BY sent_timestamp DESC"
    )
    abstract fun getUnifiedInboxMailFlow(
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    /**
     * Queries the mails table directly rather than a view, and adds is_visible = 1 on top of the
     * usual three filters.
     */
    @Query(
        """
        SELECT * 
        FROM mails
        WHERE 
            folder_id = :folderId 
            AND is_visible = 1
            AND is_unread IN (:isUnread)
            AND has_attachment IN (:hasAttachments)
            AND is_starred IN (:isStarred)
        ORDER BY sent_timestamp DESC"""
    )
    abstract fun getVisibleMailsByFolderIdFlow(
        folderId: Long,
        isUnread: List<Boolean>,
        hasAttachments: List<Boolean>,
        isStarred: List<Boolean>
    ): Flow<List<MailEntity>>

    /**
     * Both uid-based updates are scoped by account uuid, so identical remote uids in other
     * accounts stay untouched.
     */
    @Query("UPDATE mails SET folder_id = :folderId WHERE remote_id IN (:remoteMailUids) AND account_uuid = :accountUuid")
    abstract fun moveMails(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        folderId: Long
    )

    @Query("UPDATE mails SET is_starred = :isStarred WHERE remote_id IN (:remoteMailUids) AND account_uuid = :accountUuid")
    abstract fun updateMailStarredState(
        accountUuid: String,
        remoteMailUids: Collection<String>,
        isStarred: Boolean
    )

    /**
     * Keyed by local ids, so no account scoping is needed.
     */
    @Query("UPDATE mails SET is_unread = :isUnread WHERE id IN (:mailIds)")
    abstract fun updateMailsUnreadState(mailIds: Collection<Long>, isUnread: Boolean)

    /**
     * Sets both flags in one statement, so a row never has one flag changed without the other.
     */
    @Query("UPDATE mails SET is_synced = :isSynced, is_visible = :isVisible WHERE id = :mailId")
    abstract fun updateMailSyncedState(
        mailId: Long,
        isSynced: Boolean,
        isVisible: Boolean
    )

    /**
     * Takes an Int rather than a Boolean; other queries read the column by comparing is_hidden =
     * 0.
     */
    @Query("UPDATE mails SET is_hidden = :isHidden WHERE id IN (:mailIds)")
    abstract fun updateMailsHiddenState(
        mailIds: Array<Long>,
        isHidden: Int
    )

    @Query("SELECT id FROM mails WHERE account_uuid = :accountUuid")
    abstract fun getMailIdsByAccountUuid(accountUuid: String): List<Long>

    /**
     * SQLite requires LIMIT before OFFSET, and LIMIT -1 means no upper bound, so every row after
     * the newest `offset` is returned.
     */
    @Query("SELECT id, is_starred from mails where account_uuid = :accountUuid AND folder_id = :folderId ORDER BY sent_timestamp DESC LIMIT -1 OFFSET :offset")
    abstract fun getRedundantMailIdsAndStarred(
        accountUuid: String,
        folderId: Long,
        offset: Int
    ): List<MailStarredEntity>

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM mails WHERE account_uuid = :accountUuid")
    abstract fun deleteMailsByAccountUuid(accountUuid: String): Int

    /**
     * Open so the Room-generated subclass can wrap it in a transaction. Reading the ids and
     * deleting inside one transaction keeps the returned list equal to the rows actually removed.
     */
    @Transaction
    open fun deleteMailsForAccountAndGetDeletedIds(accountUuid: String): List<Long> {
        // The ids have to be read before the delete, because afterwards the rows are gone.
        val mailIdsByAccountUuid = getMailIdsByAccountUuid(accountUuid)
        deleteMailsByAccountUuid(accountUuid)

        return mailIdsByAccountUuid
    }

    @Query("SELECT * FROM mails WHERE account_id = :accountId AND remote_id IN (:remoteMailUids)")
    abstract fun getMailsByRemoteUids(accountId: Long, remoteMailUids: List<String>): List<MailEntity>

    /**
     * LIMIT 1 with a nullable return gives null when the folder has no such mail.
     */
    @Query("SELECT * FROM mails WHERE folder_id = :folderId AND remote_id = :remoteMailUid LIMIT 1")
    abstract fun getMail(folderId: Long, remoteMailUid: String): MailEntity?

    @Query("SELECT id FROM mails WHERE is_inbox = 1 AND remote_id = :remoteMailUid AND account_uuid = :accountUuid LIMIT 1")
    abstract fun getMailIdByRemoteId(accountUuid: String, remoteMailUid: String): Long

    /**
     * Counts is_synced = 1, while the two queries below use is_visible = 1; the second of those
     * also excludes hidden rows.
     */
    @Query("SELECT COUNT() FROM mails WHERE account_uuid = :accountUuid AND folder_id = :folderId AND is_synced = 1")
    abstract fun getNumberOfSyncedMails(accountUuid: String, folderId: Long): Int

    @Query("SELECT id, remote_id FROM mails WHERE account_uuid = :accountUuid AND folder_id = :folderId AND is_visible = 1")
    abstract fun getSyncedMailIds(accountUuid: String, folderId: Long): List<MailIdEntity>

    @Query("SELECT COUNT() FROM mails WHERE account_uuid = :accountUuid AND folder_id = :folderId AND is_visible = 1 AND is_hidden = 0")
    abstract fun getSyncedMailsCount(accountUuid: String, folderId: Long): Int

    @Query("DELETE FROM mails WHERE id IN (:mailIds)")
    abstract fun deleteByIds(mailIds: Collection<Long>)

    @Query("DELETE FROM mails WHERE remote_id IN (:remoteMailUids) AND account_uuid = :accountUuid")
    abstract fun deleteByUids(accountUuid: String, remoteMailUids: Collection<String>)

    /**
     * Removes every row in folders flagged inbox_ads = 1, plus FREE_MIX_AD rows in any folder.
     */
    @Query(
        "DELETE FROM mails WHERE folder_id IN (SELECT folder_id FROM folders WHERE inbox_ads = 1) OR mail_type =" +
            "\"FREE_MIX_AD\""
    )
    abstract fun deleteAllInboxAds()

    /**
     * SQL MAX over zero rows is NULL, so the result is null when the folder has no non-hidden mail
     * for the account.
     */
    @Query("SELECT MAX(sent_timestamp) FROM mails WHERE account_uuid = :accountUuid AND folder_id = :folderId AND is_hidden = 0")
    abstract fun getSyncPointDateMillis(accountUuid: String, folderId: Long): Long?

    @Query("SELECT MAX(sent_timestamp) FROM mails WHERE account_uuid = :accountUid AND folder_id = :folderId")
    abstract fun getSyncPointDateMillisIncludingHiddenMails(accountUid: String, folderId: Long): Long?

    @Query("SELECT DISTINCT(remote_id) FROM mails where folder_id = :folderId and thread_root IN (:mailUris)")
    abstract fun getSpecificDistinctRemoteMailUids(folderId: Long, mailUris: List<String>): List<String>

    /**
     * Deletes every row of the folder, whatever its account, visibility or type.
     */
    @Query("Delete from mails where folder_id = :folderId")
    abstract fun deleteAllMailsInFolder(folderId: Long)

    /**
     * A null folderId makes folder_id = NULL, which is never true in SQL, so the list comes back
     * empty. Callers test whether the list is empty.
     */
    @Query("SELECT * FROM mails where folder_id = :folderId AND mail_type = 'INBOX_AD'")
    abstract suspend fun hasInboxAdsInFolder(folderId: Long?): List<MailEntity>

    @Query("SELECT * FROM mails where account_id = :accountId AND folder_id = :folderId AND mail_type = 'INBOX_AD'")
    abstract fun getInboxAdsByFolderId(accountId: Long, folderId: Long): List<MailEntity>

    /**
     * BETWEEN includes both ends of the interval.
     */
    @Query("SELECT * FROM mails where account_id = :accountId AND sent_timestamp BETWEEN :oldestDate AND :newestDate AND is_shopping = 1")
    abstract fun getShoppingMailsInTimeInterval(accountId: Long, oldestDate: Long, newestDate: Long): List<MailEntity>

    /**
     * Emits the full id list again whenever the mails table changes, not only the ids that
     * changed.
     */
    @Query("SELECT id FROM mails where account_uuid = :accountUid AND is_shopping = 1")
    abstract fun getShoppingMailUpdates(accountUid: String): Flow<MutableList<Long>>

    /**
     * For example, if insert returns 42, that id is logged and returned. If insert returns -1,
     * takeIf yields null and the run block runs: it copies the existing row's id onto the caller's
     * mail object, updates that row, and returns the id.
     */
    open suspend fun insertOrUpdate(mail: MailEntity): Long {
        return insert(mail)
            .takeIf { mailId ->
                val isSuccess = mailId != -1L
                if (isSuccess) {
                    Timber.d("inserted mail, id=$mailId")
                }
                isSuccess
            } ?: run {
            // insert fails if the mail with the same uid is already in db, in this case update it
            mail.id = getByUid(mail.remoteMailUid, mail.accountUid).id
            update(mail)
            Timber.d("insert error mail, was updated id: ${mail.id}")

            // Both paths return a local row id, so callers get a usable id whether the mail was
            // new or already stored.
            mail.id
        }
    }
}

/*
 * Maps Room queries onto the folder table: single-folder lookups by id, account, type, path or
 * remote uid, per-column updates, and unread-count sums over folder types. Many lookups come in
 * blocking, suspend, coroutine Flow and RxJava Flowable forms. The Flow and Flowable forms re-run
 * and emit again whenever the folder table changes. Accounts are matched either by the numeric
 * account_id or by the account_uid string, so callers must pass the key each method filters on.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.FolderManagementEntity
import com.meltarix.portal.android.database.room.entities.SortingPathUpdate
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow

@Dao
abstract class FolderDao : BaseDao<FolderEntity>() {

    @Deprecated("Use the version with accountUid")
    @Query(
        "select * from folder where account_id= :accountId and folder_type = :folderType limit 1",
    )
    abstract fun getFolder(accountId: Long, folderType: Int): FolderEntity

    /**
     * Kotlin picks this overload for a String first argument. With limit 1 and no ORDER BY, SQLite
     * decides which row comes back when the account has several folders of this type.
     */
    @Query(
        "select * from folder where account_uid= :accountUuid and folder_type = :folderType limit 1",
    )
    abstract fun getFolder(accountUuid: String, folderType: Int): FolderEntity?

    @Query("select * from folder where account_id= :accountId and full_path = :folderPath limit 1")
    abstract fun getFolder(accountId: Long, folderPath: String): FolderEntity?

    @Query("select * from folder where id= :folderId limit 1")
    abstract fun getFolder(folderId: Long): FolderEntity

    /**
     * Emits null while no row has this id, and emits again on any write to the folder table, which
     * may repeat an unchanged folder.
     */
    @Query("select * from folder where id= :folderId limit 1")
    abstract fun getFolderFlow(folderId: Long): Flow<FolderEntity?>

    @Query("select * from folder where id= :id limit 1")
    abstract suspend fun getById(id: Long): FolderEntity

    @Query("select * from folder where id= :id limit 1")
    abstract fun getByIdFlow(id: Long): Flow<FolderEntity?>

    /**
     * Unlike the Flow variants, Room's Flowable emits nothing while the row is missing, instead of
     * emitting null.
     */
    @Query("select * from folder where id= :id limit 1")
    abstract fun getByIdFlowable(id: Long): Flowable<FolderEntity>

    /**
     * Blocking lookup that returns null for an unknown id; it may run on the main thread because
     * MailDatabase is built with allowMainThreadQueries.
     */
    @Query("select * from folder where id= :id limit 1")
    abstract fun getByIdNotSuspend(id: Long): FolderEntity?

    @Query("SELECT sub_folders_count FROM folder WHERE id = :id LIMIT 1")
    abstract fun getByIdWithSubFolderCount(id: Long): FolderManagementEntity

    /**
     * Room expands IN (:folderTypes) to one bound argument per set element; an empty set matches
     * nothing and gives an empty list.
     */
    @Query(
        "select * from folder where account_uid = :accountUuid and " +
            "folder_type IN (:folderTypes)",
    )
    abstract fun getAllFolders(accountUuid: String, folderTypes: Set<Int>): List<FolderEntity>

    @Query(
        "select * from folder where account_uid = :accountUuid and " +
            "folder_type IN (:folderTypes)",
    )
    abstract fun getAllFoldersFlow(accountUuid: String, folderTypes: Set<Int>): Flow<List<FolderEntity>>

    @Query(
        "select * from folder where account_uid = :accountUuid " +
            "and full_path = :path limit 1",
    )
    abstract fun getByAccountAndPath(accountUuid: String, path: String): FolderEntity

    @Query("select * from folder where account_uid = :accountUuid and remote_folder_uid = :remoteFolderUid limit 1")
    abstract fun getByAccountAndRemoteUid(accountUuid: String, remoteFolderUid: String): FolderEntity?

    @Query("select * from folder where account_id=:accountId and name =:folderName limit 1")
    abstract fun getFolderByName(accountId: Long, folderName: String): FolderEntity

    /**
     * Returns direct children only; deeper levels need one more call per child folder.
     */
    @Query(
        "select * from folder where " +
            "parent_folder_id=:parentFolderId",
    )
    abstract fun getSubFolders(parentFolderId: Long): List<FolderEntity>

    @Query("select * from folder where remote_folder_uid=:remoteFolderUid and folder_type=:folderType limit 1")
    abstract fun getFolderByRemoteFolderUid(remoteFolderUid: String, folderType: Int): FolderEntity

    /**
     * Has no account filter, so it returns matching folder ids from every account.
     */
    @Query("select id from folder where folder_type in (:folderTypes)")
    abstract suspend fun getFolderIdsByTypes(folderTypes: Set<Int>): List<Long>

    /**
     * sum() over zero matching rows is SQL NULL. This query does not wrap it in ifnull, and the
     * Flow variant below declares Int? for that case.
     */
    @Query(
        "select sum(unread_flagged_mails_count) from folder where " +
            "folder_type in (:folderTypes)",
    )
    abstract fun getUnreadCountOfFoldersByType(folderTypes: Set<Int>): Int

    @Query(
        "select sum(unread_flagged_mails_count) from folder where " +
            "folder_type in (:folderTypes)",
    )
    abstract fun getUnreadCountOfFoldersByTypeFlow(folderTypes: Set<Int>): Flow<Int?>

    /**
     * Rows are grouped by parent_folder_id, then by id. SQLite sorts NULL first in ascending
     * order, so top-level rows come first if their parent is stored as NULL.
     */
    @Query(
        "select * from folder where account_uid " +
            "= :accountUuid order by parent_folder_id, id ASC",
    )
    abstract fun getAllWithoutSubFoldersByAccountSorted(accountUuid: String): List<FolderEntity>

    @Query("select id from folder where account_uid = :accountUuid and folder_type = :folderType LIMIT 1")
    abstract fun getFolderId(accountUuid: String, folderType: Int): Long?

    @Deprecated("Use the version with accountUid")
    @Query("select id from folder where account_id = :accountId and folder_type = :folderType LIMIT 1")
    abstract fun getFolderId(accountId: Long, folderType: Int): Long?

    @Query(
        "select * from folder " +
            "where account_uid = :accountUuid " +
            "order by sort_order ASC",
    )
    abstract fun getAllByAccountSorted(accountUuid: String): List<FolderEntity>

    /**
     * Both account_uid and id must match, so an id owned by another account yields null.
     */
    @Query("select folder_type from folder where account_uid = :accountUuid and id = :folderId LIMIT 1")
    abstract fun getFolderType(accountUuid: String, folderId: Long): Int?

    @RawQuery
    abstract fun getFolderCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    /**
     * Returns the number of rows changed; only folders with use_in_unified_inbox = 1 are cleared.
     */
    @Query("UPDATE folder SET etag = NULL WHERE use_in_unified_inbox = 1 ")
    abstract fun resetEtagForUnifiedInbox(): Int

    @Query(
        "UPDATE folder SET local_expire_date = :folderExpireDate where id = :folderId",
    )
    abstract fun updateFolderExpireDate(folderId: Long, folderExpireDate: Int)

    @Query(
        "UPDATE folder SET last_folder_sync_time = :currentTimeMillis WHERE id = :folderId",
    )
    abstract fun updateFolderLastSync(folderId: Long, currentTimeMillis: Long)

    /**
     * Runs three single-column UPDATEs by id, each as its own statement; an unknown id changes
     * nothing and raises no error.
     */
    open fun updateFolder(folderId: Long, name: String, unreadCount: Int, totalMailCount: Int) {
        updateName(folderId, name)
        updateUnreadCount(folderId, unreadCount)
        updateTotalMailCount(folderId, totalMailCount)
    }

    /**
     * Only this row's full_path changes; subfolder rows whose paths embed the old path are left as
     * they are.
     */
    open fun updateFolderNameAndPath(folderId: Long, newName: String, newPath: String) {
        updateName(folderId, newName)
        updateFolderPath(folderId, newPath)
    }

    @Query("UPDATE folder SET name = :newName WHERE id = :folderId")
    abstract fun updateName(folderId: Long, newName: String)

    @Query(
        "UPDATE folder SET unread_flagged_mails_count = :unreadFlaggedMailsCount WHERE " +
            "id = :folderId",
    )
    abstract fun updateUnreadCount(folderId: Long, unreadFlaggedMailsCount: Int)

    @Query("UPDATE folder SET total_mail_count = :totalCount WHERE id = :folderId")
    abstract fun updateTotalMailCount(folderId: Long, totalCount: Int)

    @Query("UPDATE folder SET sync_enabled = :isSyncEnabled WHERE id = :folderId")
    abstract fun updateFolderSyncState(folderId: Long, isSyncEnabled: Boolean)

    @Query("UPDATE folder SET is_refreshing = :refreshing WHERE id = :folderId")
    abstract fun updateFolderIsRefreshing(folderId: Long, refreshing: Boolean)

    @Query("UPDATE folder SET etag = :responseEtag WHERE id = :folderId")
    abstract fun updateFolderEtag(folderId: Long, responseEtag: String)

    @Query("UPDATE folder SET full_path = :newPath WHERE id = :folderId")
    abstract fun updateFolderPath(folderId: Long, newPath: String)

    /**
     * Applies to every unified-inbox folder in every account at once, not to a single folder.
     */
    @Query("UPDATE folder SET unified_inbox_refreshing = :refreshing WHERE use_in_unified_inbox = 1")
    abstract fun updateUnifiedInboxRefreshing(refreshing: Boolean)

    @Query("UPDATE folder SET last_visited_date = :lastVisitDate WHERE id = :folderId")
    abstract fun updateFolderLastVisitDate(folderId: Long, lastVisitDate: Long): Int

    @Query("DELETE FROM folder WHERE id = :folderId")
    abstract fun deleteById(folderId: Long): Int

    @Query("DELETE FROM folder WHERE account_uid =:accountUuid")
    abstract fun deleteByAccountUuid(accountUuid: String): Int

    /**
     * Counts rows by numeric account_id and emits a new total after each change to the folder
     * table.
     */
    @Query("SELECT count(*) FROM folder where account_id = :accountId")
    abstract fun getAllFoldersCountByAccountIdFlowable(accountId: Long): Flowable<Int>

    /**
     * Returns one list element per matching folder across all accounts, not a sum; folder_type 2
     * and folders outside the unified inbox are left out.
     */
    @Query("SELECT unread_flagged_mails_count FROM folder where folder_type!=2 and use_in_unified_inbox=1")
    abstract fun getFoldersUnreadCountByAccountFlow(): Flow<List<Int>>

    @Query("SELECT *  FROM folder WHERE folder_type in (:folderTypes) and use_in_unified_inbox=1")
    abstract fun getByTypesFlow(folderTypes: Set<Int>): Flow<List<FolderEntity>>

    /**
     * Reads the count from the account's folder_type 12 row; if there is no such row, the Flowable
     * does not emit.
     */
    @Query("SELECT unread_flagged_mails_count  FROM folder WHERE account_id=:accountId and folder_type = 12 LIMIT 1")
    abstract fun getCountForOneInboxFlowable(accountId: Long): Flowable<Int>

    @Query("SELECT *  FROM folder WHERE folder_type in (:folderTypes) and use_in_unified_inbox=1")
    abstract fun getByTypesFlowable(folderTypes: Set<Int>): Flowable<List<FolderEntity>>

    /**
     * ifnull turns the NULL that sum() yields over no rows into 0, so this emits 0 when no type-0
     * unified-inbox folder exists; unread counts 3 and 4 emit 7.
     */
    @Query(
        "SELECT ifnull(sum(unread_flagged_mails_count), 0)  FROM folder WHERE folder_type = 0 and " +
            "use_in_unified_inbox=1",
    )
    abstract fun getCountForInboxFlowable(): Flowable<Int>

    @Query(
        "Update folder set sync_enabled = :isSyncEnabled, " +
            "displayPath = :sortingPath, " +
            "last_visited_date = :lastVisit " +
            "where account_uid = :accountUid AND remote_folder_uid = :remoteFolderUid",
    )
    /**
     * Writes three local-state columns in one statement for the folder matched by account and
     * remote uid; sortingPath is stored in the displayPath column.
     */
    abstract fun updateLocalState(
        accountUid: String,
        remoteFolderUid: String,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long,
    )

    @Query(
        "Update folder set sync_enabled = :isSyncEnabled, " +
            "displayPath = :sortingPath, " +
            "last_visited_date = :lastVisit" +
            " where account_uid = :accountUid AND folder_type = :folderType",
    )
    /**
     * Keyed by folder_type instead of remote uid and with no LIMIT, so every folder of that type
     * in the account receives the same values.
     */
    abstract fun updateLocalState(
        accountUid: String,
        folderType: Int,
        isSyncEnabled: Boolean,
        sortingPath: String,
        lastVisit: Long,
    )

    /**
     * Partial update: Room matches each SortingPathUpdate to a folder row by primary key and
     * writes only the columns that class declares.
     */
    @Update(entity = FolderEntity::class, onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateSortingPaths(sortingPathsList: List<SortingPathUpdate>)

    @Query(
        "select * from folder where account_uid = :accountUuid " +
            "and folder_type in (:folderTypes) " +
            "and parent_folder_id = :parentFolderId " +
            "order by sort_order ASC",
    )
    /**
     * Selects full folder rows, which Room maps onto FolderManagementEntity's fields; returns
     * direct children of parentFolderId, ordered by sort_order.
     */
    abstract fun getFoldersWithCount(
        accountUuid: String,
        parentFolderId: Long,
        folderTypes: Set<Int>,
    ): Flow<List<FolderManagementEntity>>

    @Query(
        "SELECT * FROM folder WHERE account_id = :accountId " +
            "AND sync_enabled = 1",
    )
    /**
     * Filters by the numeric account_id, not account_uid, and returns only rows with sync_enabled
     * = 1.
     */
    abstract fun getSyncEnabledFolderList(
        accountId: Long,
    ): List<FolderEntity>
}

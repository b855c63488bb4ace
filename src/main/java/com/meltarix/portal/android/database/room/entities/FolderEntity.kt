/*
 * Room row of the folder table, mostly mapped to snake_case columns. Some field names differ from
 * their columns: type is folder_type, path is full_path, unreadCount is unread_flagged_mails_count
 * and sortingPath is displayPath. The mail views join mails on id and filter on folder_type,
 * use_in_unified_inbox and sync_enabled.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The defaults let a folder be built from ids, names, type, path and remote uid alone:
 * parentFolderId -1, counts and times 0, flags false and sortingPath empty.
 */
@Entity(tableName = "folder")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
    @ColumnInfo(name = "account_uid") val accountUid: String,
    @ColumnInfo(name = "folder_type") val type: Int,
    @ColumnInfo(name = "full_path") val path: String,
    val name: String,
    @ColumnInfo(name = "remote_folder_uid") val remoteFolderUid: String,
    @ColumnInfo(name = "parent_folder_id") val parentFolderId: Long = -1,
    @ColumnInfo(name = "sub_folders_count") val subFoldersCount: Int = 0,
    @ColumnInfo(name = "unread_flagged_mails_count") val unreadCount: Int = 0,
    @ColumnInfo(name = "total_mail_count") val totalMailCount: Int = 0,
    val etag: String? = null,
    @ColumnInfo(name = "use_in_unified_inbox") val useInUnifiedInbox: Boolean = false,
    @ColumnInfo(name = "unified_inbox_refreshing") val unifiedInboxRefreshing: Boolean = false,
    @ColumnInfo(name = "is_refreshing") val isRefreshing: Boolean = false,
    @ColumnInfo(name = "sync_enabled") val syncEnabled: Boolean = false,
    @ColumnInfo(name = "local_expire_date") val localExpireDate: Int = 0,
    @ColumnInfo(name = "last_folder_sync_time") val lastFolderSyncTime: Long = 0,
    @ColumnInfo(name = "last_visited_date") val lastVisitedDate: Long = 0,
    @ColumnInfo(name = "displayPath") val sortingPath: String = "",
    @ColumnInfo(name = "sort_order") val sortOrder: Int = 0,
)

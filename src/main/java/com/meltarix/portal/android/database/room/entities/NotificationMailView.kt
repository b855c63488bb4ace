/*
 * The inbox_mails view selects unread, not hidden mails in type-0 folders that have sync enabled.
 * It narrows them to the seven fields NotificationMailView holds, with internalDate renamed
 * synced_at, and only subject and preview may be null.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.DatabaseView

@DatabaseView(
    viewName = "inbox_mails",
    value = "SELECT mails.id, mails.account_id, mails.folder_id, mails.subject, mails.sender, mails.preview, " +
        "mails.internalDate AS synced_at FROM mails INNER JOIN folder ON mails.folder_id = folder.id " +
        "WHERE folder.folder_type = 0 AND folder.sync_enabled = 1 AND mails.is_unread = 1 AND mails.is_hidden = 0",
)
data class NotificationMailView(
    val id: Long,
    @ColumnInfo(name = "account_id") val accountId: Long,
    @ColumnInfo(name = "folder_id") val folderId: Long,
    val subject: String?,
    val sender: String,
    val preview: String?,
    @ColumnInfo(name = "synced_at") val syncedAt: Long,
)

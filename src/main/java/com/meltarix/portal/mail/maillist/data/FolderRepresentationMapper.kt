/*
 * Maps a stored folder entity to that view. isVirtual is always false here, and isRefreshing is
 * true when either the folder or the unified inbox is refreshing.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.FolderEntity

fun FolderEntity.toFolderRepresentation() = FolderRepresentation(
    id = id,
    isVirtual = false,
    type = type,
    name = name,
    isRefreshing = isRefreshing || unifiedInboxRefreshing,
    lastSynced = lastFolderSyncTime,
    expiryDays = localExpireDate,
)

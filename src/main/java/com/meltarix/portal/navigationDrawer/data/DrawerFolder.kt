package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.android.database.room.entities.FolderEntity

/** A folder row of the navigation drawer: its depth in the folder tree and its unread count. */
data class DrawerFolder(
    val id: Long,
    val name: String,
    val type: Int,
    val depth: Int,
    val unreadCount: Int,
)

/** The folders as drawer rows; the sorting path has one character per level. */
fun List<FolderEntity>.toDrawerFolderList(): List<DrawerFolder> =
    map { DrawerFolder(it.id, it.name, it.type, (it.sortingPath.length - 1).coerceAtLeast(0), it.unreadCount) }

/*
 * The drawer row model and its mapping from folder entities.
 */
package com.meltarix.portal.navigationDrawer.data

import com.meltarix.portal.android.database.room.entities.FolderEntity

data class DrawerFolder(
    val id: Long,
    val name: String,
    val type: Int,
    val depth: Int,
    val unreadCount: Int,
)

fun List<FolderEntity>.toDrawerFolderList(): List<DrawerFolder> =
    map { DrawerFolder(it.id, it.name, it.type, (it.sortingPath.length - 1).coerceAtLeast(0), it.unreadCount) }

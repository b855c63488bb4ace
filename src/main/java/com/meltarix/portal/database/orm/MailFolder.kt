/*
 * Folder summary. toMailFolder maps totalMailCount to messageCount and lastVisitedDate to
 * lastVisitDate, and fills the rest by position.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.FolderEntity

data class MailFolder(
    val id: Long,
    val accountId: Long,
    val name: String?,
    val type: Int,
    val messageCount: Int,
    val unreadCount: Int,
    val lastVisitDate: Long,
)

fun FolderEntity.toMailFolder() = MailFolder(id, accountId, name, type, totalMailCount, unreadCount, lastVisitedDate)

/*
 * A mail's id paired with its is_starred flag, read together.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

data class MailStarredEntity(
    val id: Long,
    @ColumnInfo(name = "is_starred") val isStarred: Boolean,
)

/*
 * One raw content string per mail id. RawDao's ignoring insert keeps the first.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "raw")
data class RawEntity(
    @PrimaryKey val mailId: Long,
    val content: String,
)

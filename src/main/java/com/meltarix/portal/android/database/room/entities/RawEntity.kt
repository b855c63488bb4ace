package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The raw source of a mail, as the server sent it. */
@Entity(tableName = "raw")
data class RawEntity(
    @PrimaryKey val mailId: Long,
    val content: String,
)

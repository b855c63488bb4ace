package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

/** A new sorting path for one folder row. */
data class SortingPathUpdate(
    val id: Long,
    @ColumnInfo(name = "displayPath") val sortingPath: String,
)

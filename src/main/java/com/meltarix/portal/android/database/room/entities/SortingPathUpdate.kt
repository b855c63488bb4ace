/*
 * Pairs a folder id with a value for its displayPath column.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

data class SortingPathUpdate(
    val id: Long,
    @ColumnInfo(name = "displayPath") val sortingPath: String,
)

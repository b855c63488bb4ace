/*
 * A Room row of one search text, keyed by the text itself.
 */
package com.meltarix.portal.ui.search.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_suggestion")
data class SearchSuggestion(
    @PrimaryKey val text: String,
    val lastUsed: Long,
)

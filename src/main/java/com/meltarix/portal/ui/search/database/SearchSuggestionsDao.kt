/*
 * Stores search texts and returns the most recently used ones that start with a prefix.
 */
package com.meltarix.portal.ui.search.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SearchSuggestionsDao {

    /**
     * Inserting the same text again replaces its row, which refreshes its lastUsed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(suggestion: SearchSuggestion)

    @Query("SELECT * FROM search_suggestion WHERE text LIKE :prefix || '%' ORDER BY lastUsed DESC LIMIT :limit")
    fun getSuggestions(prefix: String, limit: Int): List<SearchSuggestion>
}

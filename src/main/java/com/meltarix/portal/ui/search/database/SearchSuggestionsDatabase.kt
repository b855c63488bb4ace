/*
 * A Room database with only the search-suggestion table, at schema version 1, with no exported
 * schema.
 */
package com.meltarix.portal.ui.search.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SearchSuggestion::class], version = 1, exportSchema = false)
abstract class SearchSuggestionsDatabase : RoomDatabase() {

    abstract fun searchSuggestionsDao(): SearchSuggestionsDao
}

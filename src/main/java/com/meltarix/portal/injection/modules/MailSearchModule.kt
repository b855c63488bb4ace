/*
 * Dagger module that builds the Room database for search suggestions and exposes its DAO, which
 * Dagger obtains from the database it provides first.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.ui.search.database.SearchSuggestionsDao
import com.meltarix.portal.ui.search.database.SearchSuggestionsDatabase
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class MailSearchModule {

    @Provides
    @Reusable
    internal fun provideSearchSuggestionsDatabase(context: Context): SearchSuggestionsDatabase {
        // The file name decides where Room persists suggestions; renaming it leaves earlier data
        // behind.
        return Room.databaseBuilder(
            context,
            SearchSuggestionsDatabase::class.java,
            "mail_search_suggestions.db"
        )
            .build()
    }

    @Provides
    @Reusable
    internal fun provideOperationStoreDao(database: SearchSuggestionsDatabase): SearchSuggestionsDao {
        return database.searchSuggestionsDao()
    }
}

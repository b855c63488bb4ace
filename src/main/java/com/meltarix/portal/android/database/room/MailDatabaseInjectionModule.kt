/*
 * Dagger module that returns the Context and DatabaseModuleAdapter given to its constructor. It
 * also builds the mail database file mail_room.db with both schema steps registered, scoped by
 * @DBScope.
 */
package com.meltarix.portal.android.database.room

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class MailDatabaseInjectionModule(
    private val context: Context,
    private val databaseModuleAdapter: DatabaseModuleAdapter,
) {

    @Reusable
    @Provides
    fun provideContext(): Context {
        return context
    }

    @DBScope
    @Provides
    fun provideMailDatabase(context: Context): MailDatabase {
        return Room
            .databaseBuilder(context, MailDatabase::class.java, "mail_room.db")
            .allowMainThreadQueries()
            .addMigrations(
                MailDatabase.MIGRATION_1_2,
                MailDatabase.MIGRATION_2_3,
            )
            .build()
    }

    @DBScope
    @Provides
    fun provideDatabaseModuleAdapter(): DatabaseModuleAdapter {
        return databaseModuleAdapter
    }
}

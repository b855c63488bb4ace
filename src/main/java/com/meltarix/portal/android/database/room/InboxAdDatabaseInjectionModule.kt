/*
 * Builds the Room database for inbox ads in the file inboxads, with one registered schema step;
 * when an upgrade has no registered path, Room recreates the database and the stored ads are lost.
 */
package com.meltarix.portal.android.database.room

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dagger.Module
import dagger.Provides

@Module
class InboxAdDatabaseInjectionModule {

    @Provides
    fun provideInboxAdDatabase(context: Context): InboxAdRoomDatabase {
        return Room.databaseBuilder(
            context,
            InboxAdRoomDatabase::class.java,
            "inboxads",
        )
            .addMigrations(MIGRATION_2_3)
            .fallbackToDestructiveMigration()
            .build()
    }

    companion object {
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'inboxaddata' ADD COLUMN 'insertTimestamp' INTEGER NOT NULL DEFAULT 0")
                // strftime('%s','now') gives seconds and times 1000 gives milliseconds, so
                // existing ads are stamped with the upgrade time instead of keeping the default 0.
                database.execSQL("UPDATE 'inboxaddata' SET 'insertTimestamp' = (strftime('%s','now')) * 1000")
            }
        }
    }
}

/*
 * Declares the mail Room schema at version 3, with five entity tables and seven database views,
 * and exposes each DAO through an abstract accessor that Room implements. The companion holds the
 * schema steps that MailDatabaseInjectionModule registers. A version 1 file is moved to 2 and then
 * to 3, and a version 2 file goes through the second step only.
 */
package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.RawDao
import com.meltarix.portal.android.database.room.entities.AccountEntity
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FavoritesMailsView
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.FoldersView
import com.meltarix.portal.android.database.room.entities.GeneralMailsView
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.NewsletterMailsView
import com.meltarix.portal.android.database.room.entities.NotificationMailView
import com.meltarix.portal.android.database.room.entities.RawEntity
import com.meltarix.portal.android.database.room.entities.SocialMailsView
import com.meltarix.portal.android.database.room.entities.VirtualFolderMailsView

/**
 * The views are listed beside the entities so Room creates them with the schema; exportSchema =
 * false means no schema JSON is written at build time.
 */
@Database(
    entities = [
        MailEntity::class,
        AttachmentEntity::class,
        FolderEntity::class,
        RawEntity::class,
        AccountEntity::class,
    ],
    views = [
        NotificationMailView::class, NewsletterMailsView::class, SocialMailsView::class, GeneralMailsView::class,
        FavoritesMailsView::class, VirtualFolderMailsView::class, FoldersView::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class MailDatabase : RoomDatabase() {

    abstract fun mailDao(): MailDao

    abstract fun attachmentDao(): AttachmentDao

    abstract fun folderDao(): FolderDao

    abstract fun rawDao(): RawDao

    companion object {

        /**
         * Adds two nullable TEXT columns; rows already stored keep NULL in both.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'mails' ADD COLUMN 'folderPath' TEXT")
                database.execSQL("ALTER TABLE 'mails' ADD COLUMN 'folderType' TEXT")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Changes data only, not the schema: every folder's etag becomes NULL, as
                // FolderDao.resetEtagForUnifiedInbox does for unified-inbox folders alone.
                database.execSQL("UPDATE 'folder' SET 'etag'=NULL")
            }
        }
    }
}

/*
 * A Room database at version 2 that holds the draft and draft attachment tables and hands out
 * their DAOs. The migration brings a version 1 draft table up to version 2.
 */
package com.meltarix.portal.android.mail.draftsync

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentDao
import com.meltarix.portal.android.mail.draftsync.dao.DraftDao
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentEntity
import com.meltarix.portal.android.mail.draftsync.dao.DraftEntity

@Database(entities = [DraftEntity::class, DraftAttachmentEntity::class], version = 2, exportSchema = false)
abstract class DraftDatabase : RoomDatabase() {

    abstract fun draftDao(): DraftDao

    abstract fun draftAttachmentDao(): DraftAttachmentDao
}

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Adds four nullable text columns, each with its own ALTER TABLE, so existing rows get
        // null in them.
        listOf("remoteUid", "sender", "preview", "syncState").forEach { db.execSQL("ALTER TABLE draft ADD COLUMN $it TEXT") }
    }
}

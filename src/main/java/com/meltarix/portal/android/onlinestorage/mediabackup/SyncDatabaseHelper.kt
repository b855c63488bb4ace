/*
 * Keeps BackupFolder rows in one SQLite table keyed by path. queryEnabledFolders reads the enabled
 * rows back as objects through toFolder, and updateFolders writes objects through toValues inside
 * one transaction. Booleans go in as 1 or 0 and come back as true only for 1.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The backup folders and how far each was backed up. */
class SyncDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "autobackup.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_FOLDERS (path TEXT PRIMARY KEY, bucket_id INTEGER, include_subfolders INTEGER, " +
                "enabled INTEGER, last_photo_id INTEGER, last_video_id INTEGER)",
        )
    }

    /**
     * The schema is at version 1, and this step does nothing to the table.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Rows stored from isEnabled = true hold 1, so the bound "1" matches them. Results are sorted
     * by path. The sequence ends when moveToNext fails, and use closes the cursor. An empty table
     * gives an empty list, which enableAutoUpload checks before adding its default folders.
     */
    fun queryEnabledFolders(): List<BackupFolder> =
        readableDatabase.query(TABLE_FOLDERS, null, "enabled = ?", arrayOf("1"), null, null, "path").use { cursor ->
            generateSequence { if (cursor.moveToNext()) toFolder(cursor) else null }.toList()
        }

    /** Stores the folders, adding those that are new. */
    fun updateFolders(folders: List<BackupFolder>) {
        writableDatabase.run {
            beginTransaction()
            try {
                // CONFLICT_REPLACE overwrites a row whose path already exists, including its last
                // photo and video ids.
                folders.forEach { insertWithOnConflict(TABLE_FOLDERS, null, toValues(it), SQLiteDatabase.CONFLICT_REPLACE) }
                setTransactionSuccessful()
            } finally {
                // If an insert throws, setTransactionSuccessful is skipped, and endTransaction
                // rolls back every write of this call.
                endTransaction()
            }
        }
    }

    private fun toValues(folder: BackupFolder) = ContentValues().apply {
        put("path", folder.path)
        put("bucket_id", folder.bucketId)
        put("include_subfolders", folder.includeSubfolders())
        put("enabled", folder.isEnabled)
        put("last_photo_id", folder.lastPhotoId)
        put("last_video_id", folder.lastVideoId)
    }

    private fun toFolder(c: Cursor) = BackupFolder(
        c.getString(c.getColumnIndexOrThrow("path")),
        c.getLong(c.getColumnIndexOrThrow("bucket_id")),
        c.getInt(c.getColumnIndexOrThrow("include_subfolders")) == 1,
        c.getInt(c.getColumnIndexOrThrow("enabled")) == 1,
        c.getLong(c.getColumnIndexOrThrow("last_photo_id")),
        c.getLong(c.getColumnIndexOrThrow("last_video_id")),
    )

    private companion object {
        const val TABLE_FOLDERS = "backup_folders"
    }
}

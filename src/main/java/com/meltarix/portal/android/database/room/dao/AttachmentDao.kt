/*
 * Room access to attachment rows, selected by owning mailId or by id, on top of BaseDao; the
 * closing helper builds a per-mail map by running the single-mail query once per id.
 */
package com.meltarix.portal.android.database.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.meltarix.portal.android.database.room.entities.AttachmentEntity

@Dao
abstract class AttachmentDao : BaseDao<AttachmentEntity>() {

    /**
     * Runs SQL built by the caller, so Room cannot check it at compile time; the caller must close
     * the returned Cursor.
     */
    @RawQuery
    abstract fun getAttachmentCursor(sqLiteQuery: SupportSQLiteQuery): Cursor

    @Query("SELECT * FROM attachment WHERE mailId = :mailId")
    abstract fun getAttachments(mailId: Long): List<AttachmentEntity>

    @Query("SELECT * FROM attachment WHERE mailId = :mailId AND inline = 1")
    abstract fun getAllInlineAttachments(mailId: Long): List<AttachmentEntity>?

    @Query("SELECT * FROM attachment WHERE id = :id")
    abstract fun getAttachment(id: Long): AttachmentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAttachmentList(attachments: List<AttachmentEntity>)

    @Query("DELETE FROM attachment WHERE mailId in (:mailIds)")
    abstract fun deleteAttachmentsByMailIds(mailIds: List<Long>): Int

    /**
     * Runs one SELECT per id. Every id gets an entry, which is empty if that mail has no
     * attachments, and repeated ids reuse their key, so [5, 5, 9] gives the keys 5 and 9.
     */
    fun getAttachmentsForMultipleMailIds(ids: List<Long>): Map<Long, List<AttachmentEntity>> {
        val attachments = mutableMapOf<Long, List<AttachmentEntity>>()
        ids.forEach { infoId ->
            val singleMailAttachments = getAttachments(infoId)
            attachments[infoId] = singleMailAttachments
        }
        return attachments
    }
}

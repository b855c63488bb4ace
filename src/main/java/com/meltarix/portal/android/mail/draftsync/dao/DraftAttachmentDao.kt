/*
 * Reads, adds and clears rows of draft_attachment, always selected by the owning draft's id;
 * deleteAttachments removes every attachment of one draft at once.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DraftAttachmentDao {

    @Insert
    fun insert(attachment: DraftAttachmentEntity): Long

    @Query("SELECT * FROM draft_attachment WHERE draftId = :draftId")
    fun getAttachments(draftId: Long): List<DraftAttachmentEntity>

    @Query("DELETE FROM draft_attachment WHERE draftId = :draftId")
    fun deleteAttachments(draftId: Long)
}

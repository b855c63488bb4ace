/*
 * Room access to the draft table; both account queries sort by lastModified descending, so the
 * newest draft comes first, and the Flow variant emits again whenever the table changes.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DraftDao {

    /**
     * An existing id is overwritten rather than rejected; id 0 gets a newly generated id, which is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(draft: DraftEntity): Long

    @Update
    fun update(draft: DraftEntity)

    @Query("SELECT * FROM draft WHERE accountId = :accountId ORDER BY lastModified DESC")
    fun getDrafts(accountId: Long): List<DraftEntity>

    @Query("SELECT * FROM draft WHERE accountId = :accountId ORDER BY lastModified DESC")
    fun getDraftsFlow(accountId: Long): Flow<List<DraftEntity>>

    @Query("SELECT * FROM draft WHERE id = :draftId")
    fun getDraft(draftId: Long): DraftEntity?

    @Query("DELETE FROM draft WHERE id = :draftId")
    fun delete(draftId: Long)
}

package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DraftDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(draft: DraftEntity): Long

    @Query("SELECT * FROM draft WHERE accountId = :accountId ORDER BY lastModified DESC")
    fun getDrafts(accountId: Long): List<DraftEntity>

    @Query("DELETE FROM draft WHERE id = :draftId")
    fun delete(draftId: Long)
}

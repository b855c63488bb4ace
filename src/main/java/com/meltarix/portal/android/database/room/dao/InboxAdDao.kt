/*
 * Stores inbox ads per account and reads them back in position order, either once, by suspend call
 * or as a Flow. The default methods combine generated calls into a transactional swap of one
 * account's ads and a fallback switch. Age cleanup compares insertTimestamp with the caller's
 * current time minus an interval.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.meltarix.portal.android.database.room.entities.InboxAdData
import kotlinx.coroutines.flow.Flow

@Dao
interface InboxAdDao {

    @Query("SELECT * FROM inboxaddata WHERE accountUuid = :accountUuid ORDER BY position ASC")
    fun getAllInboxAdByAccountUuid(accountUuid: String): List<InboxAdData>

    @Query("SELECT * FROM inboxaddata WHERE id = :uuid")
    fun getInboxAdByUuid(uuid: String): InboxAdData?

    @Query("SELECT * FROM inboxaddata WHERE id = :uuid")
    suspend fun getSuspendInboxAdByUuid(uuid: String): InboxAdData?

    @Query("SELECT * FROM inboxaddata WHERE accountUuid = :accountUuid ORDER BY position ASC")
    fun getAllInboxAdFlow(accountUuid: String): Flow<List<InboxAdData>>

    @Delete
    fun delete(inboxAdData: InboxAdData)

    @Delete
    fun deleteAll(inboxAdData: List<InboxAdData>)

    /**
     * Not limited to one account: every row at this position is flagged, and the count of updated
     * rows is returned.
     */
    @Query("UPDATE inboxaddata SET fallbackEnabled = 1 WHERE position = :position")
    fun enableFallBackForPosition(position: Int): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInboxAds(inboxAdData: List<InboxAdData>)

    @Update
    fun update(inboxAdData: InboxAdData)

    @Update
    suspend fun updateSuspend(inboxAdData: InboxAdData)

    @Query("DELETE FROM inboxaddata")
    fun deleteAllMessages()

    /**
     * Deletes rows with 0 <= insertTimestamp < now minus interval. With now 10,000 and interval
     * 3,000, stamps 0 to 6,999 are removed, and a row left at the default 0 is removed by any
     * positive cutoff.
     */
    @Query("DELETE FROM inboxaddata WHERE insertTimestamp >= 0 AND insertTimestamp < :currentTimeStamp - :deletionInterval")
    fun deleteInboxAdsOlderThanDeletionInterval(currentTimeStamp: Long, deletionInterval: Long)

    /**
     * Replace all existing InboxAds for a specific accountUuid with inboxAdData
     */
    @Transaction
    fun clearExistingInboxAdsAndInsertNewOnes(accountUuid: String, inboxAdData: List<InboxAdData>) {
        // Delete and insert run in one transaction. REPLACE also overwrites any row, from any
        // account, whose id appears in the new list.
        deleteAll(getAllInboxAdByAccountUuid(accountUuid))
        insertInboxAds(inboxAdData)
    }

    /**
     * Deletes the given ad before flagging, so that ad is not flagged itself; false means no
     * remaining row has its position.
     */
    fun enableFallbackOf(inboxAdData: InboxAdData): Boolean {
        delete(inboxAdData)
        return enableFallBackForPosition(inboxAdData.position) > 0
    }
}

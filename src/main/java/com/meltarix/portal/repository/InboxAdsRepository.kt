/*
 * Exposes an account's inbox ads as a live Room Flow and reads or updates a single ad in suspend
 * calls, all through the DAO.
 */
package com.meltarix.portal.repository

import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.entities.InboxAdData

import dagger.Lazy

import kotlinx.coroutines.flow.Flow

/**
 * Repository for the inbox ads
 */
open class InboxAdsRepository(
    private val inboxAdDatabase: Lazy<InboxAdRoomDatabase>,
) {
    /**
     * Resolved on each access, so the Lazy database is only created when a method first runs.
     */
    private val inboxAdDao: InboxAdDao
        get() = inboxAdDatabase.get().inboxAdDao()

    fun getAllInboxAdFlow(accountUuid: String): Flow<List<InboxAdData>> {
        return inboxAdDao.getAllInboxAdFlow(accountUuid)
    }

    suspend fun getInboxAdByUuid(uuid: String): InboxAdData? {
        return inboxAdDao.getSuspendInboxAdByUuid(uuid)
    }

    suspend fun updateSuspend(inboxAdData: InboxAdData) {
        inboxAdDao.updateSuspend(inboxAdData)
    }
}

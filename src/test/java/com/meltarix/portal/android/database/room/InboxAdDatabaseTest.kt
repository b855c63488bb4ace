/*
 * Exercises the inbox-ad Room database through its dao. The first test covers per-account
 * replacement, ordering by position, read updates, switching to a fallback and deletion by age.
 * The second covers an upgrade from schema version 2 to 3. Each test gets the database from
 * InboxAdDatabaseInjectionModule and runs on Dispatchers.IO, off the main thread.
 */
package com.meltarix.portal.android.database.room

import org.robolectric.RuntimeEnvironment
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxAdDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only position, account and the fallback flag vary between ads. Subject and content URL
     * follow the position, and expiresAt is 0 for all.
     */
    private fun ad(position: Int, account: String = "uuid-1", fallback: Boolean = false) = InboxAdData(
        position = position, sender = "sender", subject = "ad $position", preview = "preview", promotext = "promo",
        type = MessageType.EMAIL_AD, contentUrl = "https://ads.test/$position", optoutUrl = "https://ads.test/optout",
        targeting = mapOf("k" to "v"), expiresAt = 0, iconUrl = "", avatarIconUri = "", deleteTrackingUrl = "",
        displayTrackingUrl = listOf("https://ads.test/d1", "https://ads.test/d2"), clickTrackingUrl = "",
        isRead = false, isDeleted = false, accountUuid = account, isFallback = fallback,
    )

    @Test
    fun inboxAdDaoStoresReadsMarksAndDeletesAdsPerAccount() = runBlocking(Dispatchers.IO) {
        val dao = InboxAdDatabaseInjectionModule().provideInboxAdDatabase(context).inboxAdDao()
        val first = ad(2)
        // Three ads for uuid-1, two of them at position 2, one of those being a fallback.
        dao.clearExistingInboxAdsAndInsertNewOnes("uuid-1", listOf(first, ad(1), ad(2, fallback = true)))
        dao.clearExistingInboxAdsAndInsertNewOnes("uuid-2", listOf(ad(1, "uuid-2")))
        // Rows come back ordered by position, 1, 2, 2, whatever the insert order, and uuid-2's ad
        // is not among them.
        assertEquals(listOf(1, 2, 2), dao.getAllInboxAdByAccountUuid("uuid-1").map { it.position })
        assertEquals(first, dao.getInboxAdByUuid(first.uuid))

        dao.update(first.copy(isRead = true))
        assertTrue(dao.getInboxAdByUuid(first.uuid)!!.isRead)

        // the ad is removed and the fallback at its position takes over
        assertTrue(dao.enableFallbackOf(first))
        assertEquals(listOf(1, 2), dao.getAllInboxAdByAccountUuid("uuid-1").map { it.position })

        // Replacing uuid-1's ads must leave uuid-2's single row in place, as the next assertion
        // checks.
        dao.clearExistingInboxAdsAndInsertNewOnes("uuid-1", listOf(ad(3)))
        assertEquals(listOf(3), dao.getAllInboxAdByAccountUuid("uuid-1").map { it.position })
        assertEquals(1, dao.getAllInboxAdByAccountUuid("uuid-2").size)
        // Called with a time 10 000 ms ahead of now and an interval of 1 000 ms, the call must
        // remove uuid-2's ad.
        dao.deleteInboxAdsOlderThanDeletionInterval(System.currentTimeMillis() + 10_000, 1_000)
        assertTrue(dao.getAllInboxAdByAccountUuid("uuid-2").isEmpty())
    }

    @Test
    fun versionTwoUpgradesToThreeKeepingTheAds() = runBlocking(Dispatchers.IO) {
        val module = InboxAdDatabaseInjectionModule()
        var database = module.provideInboxAdDatabase(context)
        val stored = ad(1)
        database.inboxAdDao().insertInboxAds(listOf(stored))
        // Dropping insertTimestamp and setting the version to 2 turns the file back into the older
        // schema, so reopening it runs the upgrade to version 3.
        database.openHelper.writableDatabase.apply {
            execSQL("ALTER TABLE inboxaddata DROP COLUMN insertTimestamp")
            version = 2
        }
        database.close()

        // One second of slack before reopening. The upgraded row's insertTimeStamp must be at or
        // after it, so the migration must stamp the row with about the current time.
        val before = System.currentTimeMillis() - 1_000
        database = module.provideInboxAdDatabase(context)
        val upgraded = database.inboxAdDao().getInboxAdByUuid(stored.uuid)!!
        // targeting is a map, and it must come through the upgrade unchanged.
        assertEquals(stored.targeting, upgraded.targeting)
        assertTrue(upgraded.insertTimeStamp >= before)
        database.close()
    }
}

/*
 * Puts two inbox ads on the server for the account, one without a sender or type. After an inbox
 * sync, only the complete one must be in the inbox-ad dao, at the position the server gave it.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class InboxAdDownloadTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun adsOfTheAccountAreStoredWithoutTheInvalidOnes() {
        fixture.server.addInboxAd(fixture.address, mapOf(
            "position" to 2, "sender" to "Shop", "subject" to "Sale", "contentUrl" to "https://ads.example.org/1", "type" to "emailAd",
        ))
        fixture.server.addInboxAd(fixture.address, mapOf("position" to 5, "subject" to "No sender", "contentUrl" to "https://ads.example.org/2"))
        val account = fixture.signIn()

        // the inbox-ad database is not read on the main thread
        val stored = Executors.newSingleThreadExecutor().submit<List<InboxAdData>> {
            // The store step comes first in the same task, and the task's result is taken only
            // after both calls have run.
            fixture.component.inboxAdDbInserter.onInboxSynced(account)
            fixture.component.inboxAdDao.getAllInboxAdByAccountUuid(account.uuid)
        }.get()
        assertEquals(listOf("Sale"), stored.map { it.subject })
        // single fails unless exactly one ad was stored.
        assertEquals(2, stored.single().position)
    }
}

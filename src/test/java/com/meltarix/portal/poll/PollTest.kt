package com.meltarix.portal.poll

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PollTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun pollStoresNewMailAndRecordsTheCheckTime() {
        val context = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val account = fixture.signIn()
        account.setAutomaticCheckIntervalMinutes(15)
        account.save(fixture.component.preferences, true)
        fixture.server.deliverMail(fixture.address, "New mail", "Hello")

        fixture.component.pollController.poll()

        assertEquals(listOf("New mail"), fixture.mails(fixture.folderId(account, 0)).map { it.subject })
        assertTrue(account.getmLastAutomaticCheckTime() > 0)
        val rescheduled = WorkManager.getInstance(context).getWorkInfosForUniqueWork("mail_poll_reschedule").get()
        assertEquals(1, rescheduled.size)
    }
}

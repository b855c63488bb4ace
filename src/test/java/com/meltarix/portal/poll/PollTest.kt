/*
 * Checks that sign-in schedules the mail poll as unique periodic work named mail_poll with a
 * 15-minute interval. It also checks that one run of that work stores the mail delivered on the
 * server in the folder from folderId(account, 0). The test WorkManager has to be set up before
 * sign-in, so the work is enqueued into it and can be driven by hand.
 */
package com.meltarix.portal.poll

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PollTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun theSignedInAccountIsPolledEveryFifteenMinutesAndThePollStoresNewMail() {
        val context = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val account = signInOnScreen(fixture.address, fixture.password)
        // single() fails when sign-in enqueued no poll or more than one.
        val poll = WorkManager.getInstance(context).getWorkInfosForUniqueWork("mail_poll").get().single()
        assertEquals(TimeUnit.MINUTES.toMillis(15), poll.periodicityInfo!!.repeatIntervalMillis)
        fixture.server.deliverMail(fixture.address, "New mail", "Hello")

        // the first period has passed
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(poll.id)

        // The mail reaches the device only through the poll run above.
        assertEquals(listOf("New mail"), fixture.mails(fixture.folderId(account, 0)).map { it.subject })
    }
}

/*
 * Checks the new-mail notification from both of its sources: the periodic poll scheduled at
 * sign-in and a push message. Notifications are read from Robolectric's shadow of the notification
 * manager. tap sends the single notification's content intent and returns the activity it starts,
 * clearing earlier intents first so that a stale one is not returned. assertOpensInbox checks that
 * an intent targets the host activity and carries the given folder as its folder extra.
 */
package com.meltarix.portal.notifications

import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.push.MailFirebaseMessagingService
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.push.PushDelivery
import java.util.concurrent.TimeUnit

/** A check that brings new mail into the inbox tells of it in a notification; the mail list clears it. */
@RunWith(RobolectricTestRunner::class)
class NewMailNotificationTest {
    @get:Rule
    val fixture = MailServerFixture()
    /**
     * The application context that every helper and both tests share.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read sees the notifications as they are posted at that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** The intent that a tap on the single notification starts. */
    private fun tap(): Intent {
        shadowOf(context).clearNextStartedActivities()
        // single() fails the test when there are no notifications or more than one.
        notifications.single().contentIntent.send()
        return shadowOf(context).nextStartedActivity
    }

    private fun assertOpensInbox(intent: Intent, inbox: Long) {
        assertEquals(HostActivity::class.java.name, intent.component!!.className)
        // The !! fails the test when the intent has no folder extra.
        assertEquals(inbox, intent.getParcelableExtra<Folder>(MailIntentResolver.EXTRA_FOLDER)!!.folderId)
    }

    @Test
    fun aPolledMailIsToldOfOpensFromTheNotificationAndTheMailListClearsIt() {
        // The test WorkManager must be in place before sign-in, which enqueues the unique work
        // mail_poll that is read two lines below.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val account = signInOnScreen(fixture.address, fixture.password)
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        val poll = WorkManager.getInstance(context).getWorkInfosForUniqueWork("mail_poll").get().single()
        fixture.server.deliverMail(fixture.address, "Lunch", "Shall we meet at noon?", from = "bob@example.org")
        // Runs the poll as if its first delay had passed, and the mail delivered just before is
        // what it finds.
        driver.setInitialDelayMet(poll.id)

        val notification = notifications.single()
        // The sender becomes the notification title and the subject becomes its text.
        assertEquals("bob@example.org", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Lunch", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // Builds the mail view from the intent the tap starts, the way the platform would.
        val view = Robolectric.buildActivity(MailViewActivity::class.java, tap()).setup().get()
        fixture.waitFor { "Lunch" in shownTexts(view.window.decorView) }
        shadowOf(context).clearNextStartedActivities()
        // Going back from a mail opened through the notification starts the host activity on the
        // inbox.
        view.onBackPressed()
        assertOpensInbox(shadowOf(context).nextStartedActivity, fixture.folderId(account, 0))

        // a period later: the opened mail is read, and a mail read on another device is not told of
        fixture.waitFor { fixture.server.account(fixture.address).mails.single().seen }
        fixture.server.deliverMail(fixture.address, "Seen", "Read elsewhere").seen = true
        // Moves the last automatic check 16 minutes back, past the 15-minute poll period, before
        // the next periodic run.
        account.setLastAutomaticCheckTime(account.getmLastAutomaticCheckTime() - TimeUnit.MINUTES.toMillis(16))
        driver.setPeriodDelayMet(poll.id)
        // Waits until the Seen mail is stored, which shows that the second poll has run.
        fixture.waitFor { fixture.mails(fixture.folderId(account, 0)).any { it.subject == "Seen" } }
        // assertSame shows the poll posted nothing new for a mail that was already read: the same
        // notification object is still the only one.
        assertSame(notification, notifications.single())

        val tab = MailTab(fixture)
        tab.start()
        // Only starting the mail list clears the notification.
        tab.waitFor { notifications.isEmpty() }
    }

    @Test
    fun aPushWithSeveralNewMailsTellsTheirCountAndOpensTheInbox() {
        val account = signInOnScreen(fixture.address, fixture.password)
        val inbox = fixture.folderId(account, 0)
        // First is dated one second earlier, which fixes the line order asserted below: Second,
        // then First.
        fixture.server.deliverMail(fixture.address, "First", "Hello", internalDate = System.currentTimeMillis() - 1000)
        fixture.server.deliverMail(fixture.address, "Second", "Hello again")
        // The push names the folder by its server uid, not by the device's folder id.
        val remoteInbox = fixture.component.folderDao.getByIdNotSuspend(inbox)!!.remoteFolderUid

        // The push payload keys, where clientId is the account's uuid.
        val delivery = PushDelivery.deliver(context, mapOf("type" to "MAIL", "clientId" to account.uuid, "folderId" to remoteInbox))
        fixture.waitFor { delivery.isComplete }
        // The delivery leaves a started-service intent, and Robolectric does not run services by
        // itself, so the test creates the service and starts it from that intent.
        Robolectric.buildService(MailFirebaseMessagingService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)

        fixture.waitFor { notifications.isNotEmpty() }
        val lines = notifications.single().extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES)!!.map { it.toString() }
        // With two mails the title gives the count, and each line reads "sender: subject".
        assertEquals("2 new mails", notifications.single().extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals(listOf("sender@example.org: Second", "sender@example.org: First"), lines)
        assertOpensInbox(tap(), inbox)
    }
}

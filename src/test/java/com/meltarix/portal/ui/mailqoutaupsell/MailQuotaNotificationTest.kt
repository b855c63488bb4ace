package com.meltarix.portal.ui.mailqoutaupsell

import android.app.NotificationManager
import android.widget.Button
import androidx.core.app.NotificationCompat
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivity
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.store.Store

/** The host tells of a nearly full mailbox once its use reaches the next threshold (80 %). */
@RunWith(RobolectricTestRunner::class)
class MailQuotaNotificationTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private val notifications get() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun offerQuotaUpsell() = Store.addProduct(EntryPoint.MAIL_QUOTA_NOTIFICATION.entryPointId, "storage", "sku.storage", "1,99 €", "P1M")

    @After
    fun clearStore() = Store.clear()

    /** The account's mails use [bytes] of its 1000 bytes on the server; it signs in on the sign-in screen and the host starts. */
    private fun startWithQuotaUse(bytes: Int): Account {
        fixture.server.account(fixture.address).quotaTotal = 1000
        fixture.server.deliverMail(fixture.address, "Big", "x".repeat(bytes - "Big".length))
        return signInOnScreen(fixture.address, fixture.password).also { tab.start() }
    }

    @Test
    fun aMailboxAtTheThresholdGetsTheNotification() {
        startWithQuotaUse(800)
        tab.waitFor { notifications.isNotEmpty() }
        assertEquals("Your mailbox is 80% full", notifications.single().extras.getString(NotificationCompat.EXTRA_TITLE))

        // a tap opens the purchase screen of the notification's entry point; the store answers unpaid
        notifications.single().contentIntent.send()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InAppPurchaseActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val screen = Robolectric.buildActivity(InAppPurchaseActivity::class.java, intent).setup().get()
        tab.waitFor { "storage\n1,99 €/month" in tab.texts(screen.window.decorView) }
        screen.window.decorView.touchables.single { it is Button }.performClick()
        tab.waitFor { "The purchase was not completed." in tab.texts(screen.window.decorView) }
    }

    @Test
    fun aMailboxBelowTheThresholdGetsNone() {
        val account = startWithQuotaUse(790)
        // the check has run once it keeps the next threshold for the account
        val thresholds = RuntimeEnvironment.getApplication().getSharedPreferences("mail_quota_upsell", 0)
        tab.waitFor { thresholds.contains(account.uuid) }
        assertTrue(notifications.isEmpty())
    }
}

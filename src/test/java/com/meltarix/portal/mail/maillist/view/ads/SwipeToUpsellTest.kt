/*
 * Tests the upsell that follows swiped inbox ads. The first test runs end to end: it serves a
 * remote configuration with the feature on and two swipes needed, registers a store product, and
 * delivers one mail and two ads. It then starts the mail tab, swipes both ads through the list's
 * ItemTouchHelper callback and follows the bottom sheet's button to the purchase screen. The
 * second test drives Swipe2UpsellHelper directly with two Config objects, the feature's and a
 * debug override, to check how swipes are counted.
 */
package com.meltarix.portal.mail.maillist.view.ads

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivity
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.store.Store
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SwipeToUpsellTest {
    @get:Rule
    val fixture = MailServerFixture()

    @After
    fun clearStore() = Store.clear()

    @Test
    fun everySecondSwipedAdOffersTheAdFreeMailbox() {
        val config = ConfigurationServer.start()
        config.putDocument(
            ConfigUpdater.CONFIGURATION_NAME,
            """{"features":{"iapUpsell":true},"advertisement":{"inboxAd":{"enabled":true}},
               "swipe2Upsell":{"enabled":true,"targetUrl":"ottjump://upsell","numberOfSwipes":2}}""",
        )
        // Points the remote endpoints at the local configuration server before the tab is built.
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), config.baseUrl, null)
        val tab = MailTab(fixture)
        // The configuration update runs on its own thread, and get() waits for it, so the settings
        // are in place before the server is closed.
        Executors.newSingleThreadExecutor().submit<Boolean> { tab.component.configUpdater.updateConfiguration() }.get()
        config.close()
        // mail_swipe_to_delete is the entry point the purchase intent must carry later.
        Store.addProduct("mail_swipe_to_delete", "adfree", "sku.adfree", "2,99 €", "P1M")
        fixture.server.deliverMail(fixture.address, "Hello", "Text", from = "bob@example.org", internalDate = System.currentTimeMillis())
        listOf("One", "Two").forEachIndexed { i, subject ->
            fixture.server.addInboxAd(fixture.address, mapOf("position" to i + 1, "sender" to "Shop", "subject" to subject, "contentUrl" to "https://shop.example.org/$i"))
        }
        tab.signIn()
        tab.start()
        // Both ad rows must be in the list before any swipe.
        tab.waitFor { tab.rows.count { it is MailListInboxAdItemNew } == 2 }

        // the swipe as the list's touch helper reports it
        val touchHelper = (0 until tab.recycler.itemDecorationCount).map { tab.recycler.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback is read from ItemTouchHelper's private mCallback field by reflection, so
        // onSwiped can be called as a left swipe without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touchHelper) as ItemTouchHelper.Callback
        // The helper scrolls to the top and lays out first, because
        // findViewHolderForAdapterPosition returns null for a row that has no bound view.
        fun swipeAd(subject: String) {
            tab.recycler.scrollToPosition(0)
            tab.layout()
            val position = tab.rows.indexOfFirst { it is MailListInboxAdItemNew && it.subject == subject }
            callback.onSwiped(tab.recycler.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
        }
        val sheet = { tab.list.childFragmentManager.findFragmentByTag(SwipeToUpsellBottomSheetDialogFragment.TAG) }
        // With numberOfSwipes 2, the first swipe removes the ad but opens no sheet.
        swipeAd("One")
        tab.waitFor { tab.rows.none { it is MailListInboxAdItemNew && it.subject == "One" } }
        assertNull(sheet())
        // The second swipe reaches the count, and the sheet shows the upsell message.
        swipeAd("Two")
        tab.waitFor { (sheet() as? SwipeToUpsellBottomSheetDialogFragment)?.view != null }
        assertEquals(
            tab.host.getString(R.string.bottom_sheet_upsell_message_text),
            sheet()!!.requireView().findViewById<TextView>(R.id.bottomSheetSwipeToUpSellMessageTextView).text.toString(),
        )

        // "GO AD-FREE" opens the purchase screen of the swipe's own entry point
        sheet()!!.requireView().findViewById<View>(R.id.bottomSheetSwipeToUpSellButton).performClick()
        // The started intent carries the swipe's entry point. The purchase activity built from it
        // lists the store product with its price per month, from the P1M period.
        val purchase = shadowOf(tab.host).nextStartedActivity
        assertEquals("mail_swipe_to_delete", purchase.getStringExtra(InAppPurchaseActivityResultContract.EXTRA_ENTRY_POINT))
        val screen = Robolectric.buildActivity(InAppPurchaseActivity::class.java, purchase).setup().get()
        tab.waitFor { "adfree\n2,99 €/month" in tab.texts(screen.window.decorView) }
    }

    /**
     * Fixed Swipe2UpsellInterface values: the enabled flag, the target URL and the number of
     * swipes needed, with an empty variant.
     */
    private class Config(private val enabled: Boolean, private val url: String, private val swipes: Int) : Swipe2UpsellInterface {
        override fun isSwipe2UpsellEnabled() = enabled
        override fun getVariant() = ""
        override fun getTargetUrl() = url
        override fun getNumberOfSwipes() = swipes
    }

    @Test
    fun swipesCountWhileTheFeatureIsActiveAndTheDebugOverrideWins() {
        val context = RuntimeEnvironment.getApplication()
        val helper = Swipe2UpsellHelper(context, false, Config(true, "ottjump://upsell", 3), Config(false, "", 1))
        helper.onInboxAdSwiped()
        helper.onInboxAdSwiped()
        helper.onInboxAdSwiped()
        // The feature has not yet been set active for the account, so three swipes against a
        // threshold of 3 still give no upsell.
        assertFalse("inactive: no swipe counts", helper.getUpsellConfig("emailAd").isEnabled)

        helper.setFeatureActiveForCurrentAccount(true)
        // With 3 swipes needed, the config turns on at the 3rd and 6th swipes and off again after
        // each.
        val shown = (1..6).map { helper.onInboxAdSwiped(); helper.getUpsellConfig("emailAd").isEnabled }
        assertEquals(listOf(false, false, true, false, false, true), shown)

        val noPurchaseLink = Swipe2UpsellHelper(context, true, Config(true, "https://example.org", 3), Config(false, "", 1))
        assertFalse(noPurchaseLink.getUpsellConfig("emailAd").isEnabled)

        // the debug override: every swipe
        val debug = Swipe2UpsellHelper(context, true, Config(true, "ottjump://upsell", 4), Config(true, "ottjump://debug", 1))
        // The enabled debug config, which needs 1 swipe, takes over from the feature's 4, so one
        // swipe is enough.
        debug.onInboxAdSwiped()
        assertTrue(debug.getUpsellConfig("emailAd").isEnabled)
    }
}

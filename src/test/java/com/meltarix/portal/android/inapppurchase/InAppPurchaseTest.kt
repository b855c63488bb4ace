/*
 * Checks in-app purchase entry points against the products and campaigns held in Store, including
 * the purchase flow from the navigation drawer banner to the purchase screen and back. It also
 * covers the error for an account without a purchase user id, a product shared by the mail and
 * cloud drawers, and the size of the Compose pager indicator sample. Store is filled per test and
 * cleared after each one. The drawer tests turn on iapUpsell through a configuration document,
 * sign in on screen, start the tab and open the drawer until its AdBannerFragment is shown. A
 * banner tap must ask the host to start an activity for result; the test builds that activity
 * itself and feeds its result back to the host through shadowOf(host).receiveResult.
 */
package com.meltarix.portal.android.inapppurchase

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivity
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.android.onlinestorage.StorageTestSetup
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.mail.maillist.ui.inapppurchase.InAppPurchaseSuccessDialog
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maillist.MailTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.store.Store
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTest {
    @get:Rule
    val fixture = MailServerFixture()

    @After
    fun clearStore() = Store.clear()

    /**
     * Runs a suspend call on the InAppPurchaseApi object, blocking on Dispatchers.IO, and returns
     * its result.
     */
    private fun <T> api(call: suspend InAppPurchaseApi.() -> T): T = runBlocking(Dispatchers.IO) { InAppPurchaseApi.call() }

    @Test
    fun entryPointsTheirCampaignAndCheapestPriceComeFromTheStore() {
        // Two products with yearly and monthly periods share one entry point, and the campaign is
        // set for that entry point only.
        Store.addProduct("mail_nav_drawer", "yearly", "sku.year", "39,99 €", "P1Y")
        Store.addProduct("mail_nav_drawer", "monthly", "sku.month", "4,99 €", "P1M")
        Store.setCampaign("mail_nav_drawer", "premium_navdrawer")

        assertTrue(api { isEntryPointAvailable("mail_nav_drawer") })
        // An entry point with no products in Store is not available.
        assertFalse(api { isEntryPointAvailable("mail_swipe_to_delete") })
        assertEquals("premium_navdrawer", api { getTrackingInfoForEntryPoint("mail_nav_drawer") }?.campaign)
        // Of the two, the monthly price is returned, followed by /month.
        assertEquals("4,99 €/month", api { getCheapestPricingForEntryPoint(RuntimeEnvironment.getApplication(), "mail_nav_drawer") })

        // a purchase made by the test: a product whose SKUs are all bought closes the entry point
        Store.usePurchases { listOf("sku.month") }
        assertFalse(api { isEntryPointAvailable("mail_nav_drawer") })
    }

    /** The mail tab of a signed-in account with the upselling feature on, and its drawer. */
    private fun drawerOfSignedInAccount(tab: MailTab, userId: String?): NavigationDrawerFragment {
        val config = ConfigurationServer.start()
        config.putDocument(ConfigUpdater.CONFIGURATION_NAME, """{"features":{"iapUpsell":true}}""")
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), config.baseUrl, null)
        // The configuration server only lives for this update: it is closed once the blocking
        // update returns, before sign-in.
        Executors.newSingleThreadExecutor().submit<Boolean> { tab.component.configUpdater.updateConfiguration() }.get()
        config.close()
        // The purchase user id, possibly null, is put on the server's account before sign-in.
        fixture.server.account(fixture.address).purchaseUserId = userId
        signInOnScreen(fixture.address, fixture.password)
        tab.start()
        // The false argument opens the drawer without animation.
        tab.host.binding.drawerLayout.openDrawer(tab.host.binding.navigationDrawerContainer, false)
        lateinit var drawer: NavigationDrawerFragment
        // The wait also captures the drawer fragment, and it ends only once that fragment's banner
        // view is shown.
        tab.waitFor {
            tab.host.supportFragmentManager.fragments.filterIsInstance<NavigationDrawerFragment>().firstOrNull()
                ?.also { drawer = it }?.childFragmentManager?.findFragmentByTag("AdBannerFragment")?.view?.isShown == true
        }
        return drawer
    }

    /** Taps the drawer's banner and opens the purchase screen that the host was asked for. */
    private fun openPurchaseFromBanner(tab: MailTab, drawer: NavigationDrawerFragment): Pair<Intent, ActivityController<InAppPurchaseActivity>> {
        drawer.childFragmentManager.findFragmentByTag("AdBannerFragment")!!.requireView().performClick()
        // The tap must have asked the host to start an activity for result, and that intent must
        // resolve to InAppPurchaseActivity.
        val intent = shadowOf(tab.host).nextStartedActivityForResult.intent
        val app = RuntimeEnvironment.getApplication()
        assertEquals(InAppPurchaseActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // Robolectric does not start the requested activity, so the screen is built from a copy of
        // the intent and the original is kept to match the result later.
        return intent to Robolectric.buildActivity(InAppPurchaseActivity::class.java, Intent(intent)).setup()
    }

    /** Taps the buy button below the product that shows [text]. */
    private fun buy(tab: MailTab, screen: InAppPurchaseActivity, text: String) {
        tab.waitFor { text in tab.texts(screen.window.decorView) }
        // The products sit in the first child of the ScrollView under the content view, each name
        // TextView followed by its Buy button, hence the click on index + 1.
        val rows = ((screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView).getChildAt(0) as ViewGroup)
            .let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }
        rows[rows.indexOfFirst { it.text.toString() == text } + 1].performClick()
    }

    @Test
    fun theDrawerBannerOpensTheStoresProductsAndOnlyAPaidPurchaseShowsTheSuccessDialog() {
        Store.addProduct("mail_nav_drawer", "adfree", "sku.adfree", "2,99 €", "P1M")
        Store.addProduct("mail_nav_drawer", "adfree_year", "sku.adfree.year", "29,99 €", "P1Y")
        Store.addProduct("mail_swipe_to_delete", "other", "sku.other", "1,99 €", "P1M")
        val tab = MailTab(fixture)
        val drawer = drawerOfSignedInAccount(tab, "user-1")
        val (intent, controller) = openPurchaseFromBanner(tab, drawer)
        // The purchase user id from the server's account reaches the screen as an intent extra.
        assertEquals("user-1", intent.getStringExtra(InAppPurchaseActivityResultContract.EXTRA_USER_ID))
        val screen = controller.get()
        buy(tab, screen, "adfree\n2,99 €/month")
        // The first six texts are the title with the address, the current plan, then each
        // product's name and price followed by its Buy button.
        assertEquals(
            listOf("Plans for ${fixture.address}", "Now: Free mail (The free Mail account)", "adfree\n2,99 €/month", "Buy", "adfree_year\n29,99 €/year", "Buy"),
            tab.texts(screen.window.decorView).take(6),
        )
        // the store answers unpaid
        tab.waitFor { "The purchase was not completed." in tab.texts(screen.window.decorView) }
        // An unpaid answer leaves the screen open.
        assertFalse(screen.isFinishing)
        controller.pause().stop().destroy()
        // The test tears the screen down and hands the host RESULT_CANCELED, after which no
        // success dialog may appear in the drawer.
        shadowOf(tab.host).receiveResult(intent, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        assertNull(drawer.childFragmentManager.findFragmentByTag("InAppPurchaseSuccessDialog"))

        // a purchase that the test hands to the store
        Store.usePurchases { listOf("sku.adfree") }
        // A fresh screen is opened from the same banner. This time the purchase finishes it, and
        // its own result code and intent are passed back to the host.
        val (paidIntent, paidController) = openPurchaseFromBanner(tab, drawer)
        buy(tab, paidController.get(), "adfree\n2,99 €/month")
        tab.waitFor { paidController.get().isFinishing }
        shadowOf(tab.host).receiveResult(paidIntent, shadowOf(paidController.get()).resultCode, shadowOf(paidController.get()).resultIntent)
        // Only this paid result leads to the success dialog among the drawer's child fragments.
        tab.waitFor { drawer.childFragmentManager.findFragmentByTag("InAppPurchaseSuccessDialog") is InAppPurchaseSuccessDialog }
    }

    @Test
    fun anAccountWithoutPurchaseUserIdGetsItsError() {
        Store.addProduct("mail_nav_drawer", "adfree", "sku.adfree", "2,99 €", "P1M")
        val tab = MailTab(fixture)
        val drawer = drawerOfSignedInAccount(tab, null)
        val (intent, controller) = openPurchaseFromBanner(tab, drawer)
        val screen = controller.get()
        // With no purchase user id, the screen is already finishing right after setup. Its result
        // then makes the host show the error text.
        assertTrue(screen.isFinishing)
        shadowOf(tab.host).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        tab.waitFor { "The purchase cannot be started for this account." in tab.texts() }
    }

    @Test
    fun aProductAtTwoEntryPointsIsOfferedInBothDrawers() {
        Store.addProduct("mail_nav_drawer", "adfree", "sku.adfree", "2,99 €", "P1M")
        // The same SKU is offered at both the mail drawer and the cloud drawer entry points.
        Store.addProduct("cloud_drawer_banner", "adfree", "sku.adfree", "2,99 €", "P1M")
        val storage = StorageTestSetup()
        try {
            // The drawer is opened once on the starting tab and again after switching to the
            // storage tab.
            Robolectric.buildActivity(HostActivity::class.java).setup().use { controller ->
                val host = controller.get()
                host.binding.drawerLayout.openDrawer(host.binding.navigationDrawerContainer, false)
                StorageTestSetup.showStorageTab(host)
                host.binding.drawerLayout.openDrawer(host.binding.navigationDrawerContainer, false)
                // The wait ends when the storage drawer's banner text contains the price as From
                // 2,99 €/month.
                StorageTestSetup.waitFor {
                    val drawer = host.supportFragmentManager.findFragmentById(host.binding.navigationDrawerContainer.id)
                    (drawer?.childFragmentManager?.findFragmentByTag("AdBannerFragment")?.view as? TextView)?.text?.contains("From 2,99 €/month") == true
                }
                // The mail entry point still reports the same price for the shared product.
                assertEquals("2,99 €/month", api { getCheapestPricingForEntryPoint(host, "mail_nav_drawer") })
            }
        } finally {
            // The storage server is stopped in finally, so it does not outlive a failing
            // assertion.
            storage.server.stop()
        }
    }

    @Test
    fun thePagerIndicatorSampleDrawsItsDots() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        // the sample is compiled with the Compose plugin, these tests without it: both are reached by reflection
        val sample = Class.forName("com.meltarix.portal.android.inapppurchase.ui.ViewPagerIndicatorKt").getMethod("getViewPagerIndicatorSample").invoke(null)
        // setContent is looked up with a Function2 parameter, so the sample is passed as that
        // type.
        ComposeView::class.java.getMethod("setContent", Function2::class.java).invoke(view, sample)
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Idling the main looper lets composition and layout run before the view's size is read.
        shadowOf(activity.mainLooper).idle()
        val density = activity.resources.displayMetrics.density
        // five 8 dp dots, 8 dp apart
        assertEquals((72 * density).toInt(), view.width)
        assertEquals((8 * density).toInt(), view.height)
    }
}

package com.meltarix.portal.android.inapppurchase

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResult
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.mail.maillist.ui.inapppurchase.InAppPurchaseSuccessDialog
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.maillist.MailTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class InAppPurchaseTest {
    @get:Rule
    val fixture = MailServerFixture()

    @After
    fun clearStore() = Store.clear()

    private fun <T> api(call: suspend InAppPurchaseApi.() -> T): T = runBlocking(Dispatchers.IO) { InAppPurchaseApi.call() }

    @Test
    fun entryPointsTheirCampaignAndCheapestPriceComeFromTheStore() {
        Store.addProduct("mail_nav_drawer", "yearly", "sku.year", "39,99 €", "P1Y")
        Store.addProduct("mail_nav_drawer", "monthly", "sku.month", "4,99 €", "P1M")
        Store.setCampaign("mail_nav_drawer", "premium_navdrawer")

        assertTrue(api { isEntryPointAvailable("mail_nav_drawer") })
        assertFalse(api { isEntryPointAvailable("mail_swipe_to_delete") })
        assertEquals("premium_navdrawer", api { getTrackingInfoForEntryPoint("mail_nav_drawer") }?.campaign)
        assertEquals("4,99 €/month", api { getCheapestPricingForEntryPoint(RuntimeEnvironment.getApplication(), "mail_nav_drawer") })

        // a purchase made by the test: a product whose SKUs are all bought closes the entry point
        Store.usePurchases { listOf("sku.month") }
        assertFalse(api { isEntryPointAvailable("mail_nav_drawer") })
    }

    @Test
    fun theSuccessDialogShowsAfterAPaidPurchaseFromTheDrawer() {
        val config = ConfigurationServer.start()
        config.putDocument(ConfigUpdater.CONFIGURATION_NAME, """{"features":{"iapUpsell":true}}""")
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), config.baseUrl, null)
        val tab = MailTab(fixture)
        Executors.newSingleThreadExecutor().submit<Boolean> { tab.component.configUpdater.updateConfiguration() }.get()
        config.close()
        signInOnScreen(fixture.address, fixture.password)
        tab.start()
        lateinit var drawer: NavigationDrawerFragment
        tab.waitFor {
            tab.host.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<NavigationDrawerFragment>().firstOrNull()?.also { drawer = it }?.view != null
        }

        drawer.onBannerClicked()
        val started = shadowOf(tab.host).nextStartedActivityForResult
        assertEquals(InAppPurchaseActivityResultContract.ACTION_PURCHASE, started.intent.action)
        assertEquals(fixture.server.account(fixture.address).purchaseUserId, started.intent.getStringExtra(InAppPurchaseActivityResultContract.EXTRA_USER_ID))
        // the store answers unpaid; the paid purchase is the test's
        val paid = Intent().putExtra(InAppPurchaseActivityResultContract.EXTRA_RESULT, InAppPurchaseActivityResult.PURCHASE_SUCCESS.name)
        shadowOf(tab.host).receiveResult(started.intent, Activity.RESULT_OK, paid)
        tab.waitFor { drawer.childFragmentManager.findFragmentByTag("InAppPurchaseSuccessDialog") is InAppPurchaseSuccessDialog }
    }

    @Test
    fun thePagerIndicatorSampleDrawsItsDots() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        // the sample is compiled with the Compose plugin, these tests without it: both are reached by reflection
        val sample = Class.forName("com.meltarix.portal.android.inapppurchase.ui.ComposableSingletonsKt").getMethod("getLambda1").invoke(null)
        ComposeView::class.java.getMethod("setContent", Function2::class.java).invoke(view, sample)
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(activity.mainLooper).idle()
        val density = activity.resources.displayMetrics.density
        // five 8 dp dots, 8 dp apart
        assertEquals((72 * density).toInt(), view.width)
        assertEquals((8 * density).toInt(), view.height)
    }
}

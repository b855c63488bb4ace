/*
 * Robolectric tests for the consent layer, a dialog fragment with a web view that the host
 * activity shows for an account the fixture server marks as needing a consent decision. Setup
 * signs in, turns on the orders category, saves the account, flags the address on the server, and
 * only then builds the host, waiting until the layer has a view. The layer, its web view and the
 * page's JavaScript bridge are looked up again on each read. The tests call the bridge's methods
 * in place of page script and send back presses through the dispatcher.
 */
package com.meltarix.portal.ui.permissionPlayOut

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.mail.R
import com.meltarix.portal.account.Account
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.HostActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConsentLayerTest {
    @get:Rule
    val fixture = MailServerFixture()
    private lateinit var account: Account
    private lateinit var host: HostActivity

    @Before
    fun openHostForAnAccountThatHasToDecide() {
        // Runs before anything calls WorkManager.getInstance, so uniqueWork and the app's
        // enqueuing share this test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        account = fixture.signIn()
        account.isOrdersCategoryActive = true
        account.save(fixture.component.preferences, true)
        // Set before the activity is built, so the host already sees the pending decision when it
        // starts.
        fixture.server.requireConsentDecision(fixture.address)
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The layer appears asynchronously; without this wait, webView and page would fail on a
        // null fragment or on requireView.
        fixture.waitFor { layer?.view != null }
    }

    /**
     * Looked up anew on each read, so it turns null once the dialog is dismissed, which is what
     * the tests wait for.
     */
    private val layer get() = host.supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG)
    private val webView get() = layer!!.requireView().findViewById<WebView>(R.id.permission_play_out_web_view)
    /**
     * The bridge registered on the web view under the name the page script uses.
     */
    private val page get() = shadowOf(webView).getJavascriptInterface("MaM_Mail_App") as PermissionPlayOutWebInterface

    /**
     * Unique work is named after the worker plus the account id, so for an id of 3 it is
     * "TracoUpdateWorker.3"; get() blocks on the future.
     */
    private fun uniqueWork(name: String) = WorkManager.getInstance(host).getWorkInfosForUniqueWork("$name.${account.id}").get()

    @Test
    fun thePagesAnswerIsStoredAndThePermissionsAreReloaded() {
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url.startsWith(fixture.server.url + "ConsentLayer/"))
        assertTrue(page.getConsentParameters().contains("\"customer_email\":\"${fixture.address}\""))
        // The layer stays hidden until the page reports itself through showWebView.
        assertEquals(View.GONE, layer!!.requireView().visibility)
        page.showWebView("layer=consent")
        assertEquals(View.VISIBLE, layer!!.requireView().visibility)

        // the page sends the user's answer to the server, then asks the app to close it
        val answer = OkHttpClient().newCall(
            Request.Builder().url(url).post("{\"accept\":true}".toRequestBody("application/json".toMediaType())).build(),
        ).execute()
        // The fixture server answers the consent POST with 204 No Content.
        assertEquals(204, answer.code)
        page.closeWebView("layer=consent")
        // closeWebView removes the layer asynchronously, hence the wait.
        fixture.waitFor { layer == null }

        val serverAccount = fixture.server.account(fixture.address)
        assertEquals("VALID", serverAccount.permissions.getValue("SI_SMART_INBOX")["status"])
        assertEquals(true, serverAccount.consents["BRAIN"])
        // One unique work entry each shows that the permissions reload and the consent update were
        // enqueued after the layer closed.
        assertEquals(1, uniqueWork("SmartInboxPermissionsUpdateWorker").size)
        assertEquals(1, uniqueWork("TracoUpdateWorker").size)
    }

    @Test
    fun backRemovesTheLayerThatThePageHasNotShownOnceItCanBeClosed() {
        // Idling the main looper for seven seconds lets the layer become closable before back is
        // pressed, as the test name requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        host.onBackPressedDispatcher.onBackPressed()
        fixture.waitFor { layer == null }
        // Back removes only the layer; the host activity keeps running.
        assertTrue(!host.isFinishing)
    }

    @Test
    fun backKeepsALayerThatThePageHasShown() {
        page.showWebView("layer=consent")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        host.onBackPressedDispatcher.onBackPressed()
        // Runs whatever the back press posted before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, layer!!.requireView().visibility)
        assertTrue(!host.isFinishing)
    }
}

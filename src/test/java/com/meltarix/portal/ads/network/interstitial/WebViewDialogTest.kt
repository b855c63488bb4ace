/*
 * Opens WebViewDialogFragment on the host activity of a signed-in, started mail tab, with a URL on
 * the mail server. It checks that the WebView was given that URL, that JavaScript is enabled, and
 * that the close button removes both the dialog and the fragment.
 */
package com.meltarix.portal.ads.network.interstitial

import android.webkit.WebView
import com.meltarix.portal.mail.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The interstitial web page over the host: it loads its URL with JavaScript on and closes with its button. */
@RunWith(RobolectricTestRunner::class)
class WebViewDialogTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun thePageLoadsOverTheHostAndTheButtonClosesIt() {
        val tab = MailTab(fixture)
        tab.signIn()
        tab.start()
        // Robolectric's WebView shadow records the URL handed to it and does not fetch it, so the
        // server path need not serve a page.
        val url = fixture.server.url + "interstitial"
        val dialog = WebViewDialogFragment.newInstance(url)
        dialog.show(tab.host.supportFragmentManager, WebViewDialogFragment.TAG)
        tab.waitFor { dialog.dialog?.isShowing == true }

        val webView = dialog.requireDialog().findViewById<WebView>(R.id.webview_interstitial)
        // The WebView is found inside the dialog by the id from the mail module's resources.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        dialog.requireDialog().findViewById<android.view.View>(R.id.button_close).performClick()
        // The wait needs both the dialog hidden and the fragment gone from the fragment manager,
        // not just one of the two.
        tab.waitFor { dialog.dialog?.isShowing != true && dialog !in tab.host.supportFragmentManager.fragments }
    }
}

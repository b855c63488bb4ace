/*
 * Shows the interstitial over the mail list when the configuration enables it with a given
 * frequency. It checks the dialog's texts, their contrast, how it closes and the limit on how
 * often one is requested. start stores the configuration, points RemoteEndpoints at both servers,
 * runs the update on a worker thread and waits for it, offers two ads for the inbox unit, and only
 * then signs in and starts the tab. The dialog is taken from ShadowDialog as the latest one while
 * it is still showing.
 */
package com.meltarix.portal.ads

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.meltarix.portal.ads.interstitial.InterstitialController
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.ads.AdInventory
import java.util.concurrent.Executors

/** The interstitial over the mail list, from the ad SDK stand-in, as the configuration allows it. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private val config = ConfigurationServer.start()
    private val tracking = TrackingEndpoint.start()

    @After
    fun stop() {
        config.close()
        tracking.close()
        AdInventory.clear()
    }

    /**
     * The configuration and the ad offers are in place before sign-in and tab start, so the first
     * list load already sees them.
     */
    private fun start(frequency: Int) {
        config.putDocument(
            ConfigUpdater.CONFIGURATION_NAME,
            """{"advertisement":{"interstitial":{"enabled":true,"frequency":$frequency}}}""",
        )
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), config.baseUrl, tracking.baseUrl)
        Executors.newSingleThreadExecutor().submit { tab.component.configUpdater.updateConfiguration() }.get()
        // Two offers let the second test tell whether a second request took one: after one
        // interstitial, one offer must be left.
        repeat(2) { AdInventory.offer(INBOX_UNIT, AdInventory.Ad("Big sale", "Shoes half price", "Shoe shop", null, null)) }
        fixture.server.deliverMail(fixture.address, "Hello", "Text", from = "bob@example.org")
        tab.signIn()
        tab.start()
    }

    /**
     * Gives null both when no dialog was ever shown and when the latest one has been dismissed or
     * closed.
     */
    private fun interstitial(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun anInterstitialShowsOverTheListIsCountedAndCloses() {
        start(frequency = 2)
        tab.waitFor { interstitial() != null }
        val content = interstitial()!!.window!!.decorView
        assertEquals(listOf("Shoe shop", "Big sale", "Shoes half price", "Close"), shownTexts(content))
        // The count is read right after the first showing, so exactly 1 is expected.
        assertEquals(1, InterstitialController.interstitialShownCount)
        // the texts stand out from the dialog's background
        val background = (content.background as ColorDrawable).color
        // The texts are found among the touchable views. Every touchable that is not the Button is
        // cast to TextView, and exactly three are expected besides the close button.
        val texts = content.touchables.filter { it !is Button }.map { it as TextView }
        assertEquals(3, texts.size)
        // 4.5 is the WCAG minimum contrast ratio for normal text, and each of the three texts must
        // exceed it against the dialog's background colour.
        texts.forEach { assertTrue(ColorUtils.calculateContrast(it.currentTextColor, background) > 4.5) }

        (content.touchables.single { it is Button }).performClick()
        tab.waitFor { interstitial() == null }
    }

    @Test
    fun pastTheFrequencyTheListAsksForNoMoreInterstitials() {
        // With frequency 1, one interstitial is shown and dismissed, and starting the tab again
        // must not bring up a second.
        start(frequency = 1)
        tab.waitFor { interstitial() != null }
        interstitial()!!.dismiss()

        tab.start()
        tab.waitForSubjects("Hello")
        assertNull(interstitial())
        // Of the two offers, one went to the first interstitial; the one still in AdInventory
        // shows that no second request took it.
        assertNotNull(AdInventory.take(INBOX_UNIT))
    }

    private companion object {
        /**
         * Ad unit under which the offers are placed, and which take reads back.
         */
        const val INBOX_UNIT = "mail/maillist_inbox_folder"
    }
}

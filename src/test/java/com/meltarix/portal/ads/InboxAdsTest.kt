/*
 * Drives the mail tab against a MailServerFixture whose server hands out inbox ads, with the ad
 * features switched on or off through a configuration document. Each test first writes the
 * configuration, points RemoteEndpoints at the configuration and tracking servers and runs the
 * configuration update off the main thread. Only then does it deliver mails and ads, sign in and
 * start the tab. Rows are reduced to labels, so the order of mails and of each kind of ad row can
 * be compared as one list. After each test both servers are closed and AdInventory is emptied, so
 * offers left over from one test cannot fill the rows of the next.
 */
package com.meltarix.portal.ads

import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholderNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.view.adapter.CriteoInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.GoogleInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListInboxAdViewHolder
import com.meltarix.portal.standin.ConfigurationServer
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ads.AdInventory
import java.util.concurrent.Executors

/** Inbox ads from the mail server stand-in and the ad SDK stand-ins in the mail list. */
@RunWith(RobolectricTestRunner::class)
class InboxAdsTest {
    /**
     * The same fixture object is handed to MailTab when the test instance is built, so the tab and
     * the test share one server and one address.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    /**
     * Both servers start with each test instance and are closed in stop.
     */
    private val config = ConfigurationServer.start()
    private val tracking = TrackingEndpoint.start()

    @After
    fun stop() {
        config.close()
        tracking.close()
        AdInventory.clear()
    }

    /**
     * One flag sets all four ad switches together, so adsOn = false turns off the Criteo feature,
     * inbox ads, Google inbox ads and Criteo inbox ads at once, while the publisher id is sent
     * either way.
     */
    private fun configure(adsOn: Boolean) {
        config.putDocument(
            ConfigUpdater.CONFIGURATION_NAME,
            """{"features":{"criteoAds":$adsOn},"advertisement":{"inboxAd":{"enabled":$adsOn,"googleInboxAdEnabled":$adsOn,
               "criteoInboxAd":{"criteoInboxAdEnabled":$adsOn,"criteoPublisherId":"pub-1"}}}}""",
        )
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), config.baseUrl, tracking.baseUrl)
        // The endpoints are set before the update is triggered, and background blocks until the
        // update returns, so the configuration is in place before any mail or ad is served.
        background { tab.component.configUpdater.updateConfiguration() }
    }

    // programmatic ads (subject null) name only their ad unit
    private fun ad(position: Int, type: String, contentUrl: String, subject: String? = null) = fixture.server.addInboxAd(
        fixture.address,
        mapOf(
            "position" to position, "type" to type, "sender" to subject?.let { "Shop" }, "subject" to subject,
            "contentUrl" to contentUrl, "tracking" to mapOf("clickUrl" to "${tracking.baseUrl}$subject"),
        ),
    )

    /**
     * Delivers three mails and three ads, and stocks AdInventory for the two SDK ad units.
     */
    private fun serveAdsAndMails() {
        val now = System.currentTimeMillis()
        // Each mail is one hour (3 600 000 ms) older than the one before: First at now, Second at
        // now minus 1 h, Third at now minus 2 h, which gives the newest-first order the list is
        // expected to show.
        listOf("First", "Second", "Third").forEachIndexed { i, subject ->
            fixture.server.deliverMail(fixture.address, subject, "Text", from = "bob@example.org", internalDate = now - i * 3_600_000L)
        }
        // The Google and Criteo ads carry only their ad unit id in contentUrl. The email ad at
        // position 2 gets a click URL of the tracking base URL plus its subject.
        ad(1, "google", "google-unit")
        ad(2, "emailAd", "https://shop.example.org/sale", "Sale")
        ad(4, "criteo", "criteo-unit")
        // each ad request takes one ad, and every sync of the inbox places the rows again
        repeat(5) {
            // The first text of each offer is what the first test later looks for on screen.
            AdInventory.offer("google-unit", AdInventory.Ad("Google shoes", "Soft soles", "Shoe shop", null, null))
            AdInventory.offer("criteo-unit", AdInventory.Ad("Criteo chairs", "Sit well", "Chair shop", null, null))
        }
    }

    // the inbox-ad database is not read on the main thread
    private fun <T> background(read: () -> T): T = Executors.newSingleThreadExecutor().submit<T>(read).get()

    /**
     * Mails are labelled by subject and house ads by ad: plus subject. A loaded Google or Criteo
     * row gets the same label as its placeholder, so a wait succeeds whether or not the SDK has
     * filled the row yet. Any other row kind maps to null, which mapNotNull drops.
     */
    private fun label(item: MailListItem) = when (item) {
        is MailListMailItemNew -> item.subject
        is MailListInboxAdItemNew -> "ad:" + item.subject
        is MailListGoogleInboxAdItemNew, is MailListGoogleInboxAdItemPlaceholderNew -> "google"
        is MailListCriteoInboxAdItem, is MailListCriteoInboxAdItemPlaceholder -> "criteo"
        else -> null
    }

    @Test
    fun adsShowAtTheirPositionsInTheirRowsAndOpeningOneMarksItRead() {
        configure(adsOn = true)
        serveAdsAndMails()
        tab.signIn()
        tab.start()
        val expected = listOf("google", "First", "ad:Sale", "Second", "Third", "criteo")
        // runCatching turns a timed-out wait into an assertEquals, so a failure reports the actual
        // labels instead of only a timeout.
        runCatching { tab.waitFor { tab.rows.mapNotNull(::label) == expected } }.onFailure { assertEquals(expected, tab.rows.mapNotNull(::label)) }

        // an ad row that arrives above the first mail is above the shown part of the list until it is scrolled to
        tab.waitFor { tab.recycler.scrollToPosition(0); tab.texts(tab.recycler).containsAll(listOf("Google shoes", "Sale", "Criteo chairs")) }
        // Adapter positions 0, 2 and 5 are where the expected label list puts the Google, house
        // and Criteo ads, so each must get the view holder for its kind.
        assertTrue(tab.recycler.findViewHolderForAdapterPosition(0) is GoogleInboxAdViewHolder)
        assertTrue(tab.recycler.findViewHolderForAdapterPosition(2) is MailListInboxAdViewHolder)
        assertTrue(tab.recycler.findViewHolderForAdapterPosition(5) is CriteoInboxAdViewHolder)
        // the list that another ad's load reposts may still hold the placeholder: binding it again keeps the shown ad
        val google = tab.recycler.findViewHolderForAdapterPosition(0) as GoogleInboxAdViewHolder
        // The row at 0 is rebuilt as a placeholder with the same id, uuid, ad unit and loader. If
        // the row is not a loaded Google item, it is bound unchanged.
        google.bind(tab.rows[0].let { it as? MailListGoogleInboxAdItemNew }
            ?.let { MailListGoogleInboxAdItemPlaceholderNew(it.id, it.uuid, it.adUnitId, it.googleInboxAdLoader) } ?: tab.rows[0])
        tab.layout()
        // After a layout pass the holder must still have a height above zero, which shows that
        // binding the placeholder kept the ad that was already shown.
        assertTrue(google.itemView.height > 0)

        val adRow = tab.recycler.findViewHolderForAdapterPosition(2)!!.itemView
        adRow.performClick()
        val uuid = (tab.rows[2] as MailListInboxAdItemNew).uuid
        // The click URL was built from the subject, so the tracking request for this ad has a path
        // ending in /Sale.
        tab.waitFor { tracking.pixels.any { it.path.endsWith("/Sale") } }
        // The read flag is fetched on a worker thread; a missing ad gives null, which keeps the
        // wait going like false.
        tab.waitFor { background { tab.component.inboxAdDao.getInboxAdByUuid(uuid)?.isRead } == true }
    }

    @Test
    fun aCriteoAdWithoutFillMakesWayForItsFallback() {
        configure(adsOn = true)
        fixture.server.deliverMail(fixture.address, "First", "Text", from = "bob@example.org")
        // The Criteo ad carries a house ad as its fallback. AdInventory holds nothing for
        // criteo-unit here, so the fallback takes position 1 above First.
        fixture.server.addInboxAd(fixture.address, mapOf("position" to 1, "type" to "criteo", "contentUrl" to "criteo-unit",
            "fallback" to mapOf("type" to "emailAd", "sender" to "Shop", "subject" to "Fallback", "contentUrl" to "https://shop.example.org/f")))
        tab.signIn()
        tab.start()
        // the Criteo stand-in has no ad to give
        tab.waitFor { tab.rows.mapNotNull(::label) == listOf("ad:Fallback", "First") }
    }

    @Test
    fun withTheAdFeaturesOffTheListShowsNoAds() {
        configure(adsOn = false)
        serveAdsAndMails()
        tab.signIn()
        tab.start()
        tab.waitForSubjects("First", "Second", "Third")
        // With the features off, the three ads are still expected in the dao, yet no row may be
        // labelled as an ad.
        tab.waitFor { background { tab.component.inboxAdDao.getAllInboxAdByAccountUuid(tab.account.uuid) }.size == 3 }
        assertEquals(listOf("First", "Second", "Third"), tab.rows.mapNotNull(::label))
    }
}

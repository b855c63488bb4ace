/*
 * Checks which tracking pixels the mail module tracker and the track-and-trace helper send and
 * what they carry. Before each test a tracking endpoint starts and the app's tracking URL points
 * at it; pixel waits up to 5 seconds for a request whose section parameter matches and fails at !!
 * if none arrives. The tests insert folder and mail rows straight into the database and compare
 * the label strings built from them. Stored consent for TGP tracking adds the unread counts and a
 * hashed account parameter.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.tracking.Algorithm
import com.meltarix.portal.android.mail.tracking.hash
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.consents.TracoFlag
import com.meltarix.portal.consents.TracoUserConsentStorage
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.testutil.folder
import com.meltarix.portal.testutil.mail
import com.meltarix.portal.trackandtrace.OrderRepresentation
import com.meltarix.portal.trackandtrace.ShipmentRepresentation
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MailModuleTrackerTest {
    private lateinit var endpoint: TrackingEndpoint
    /**
     * Read when the test instance is built, after Robolectric has created the application.
     */
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * The account is saved into the preferences of the component used below.
     */
    private val account = Account().apply { name = "anna"; save(component.preferences) }

    @Before
    fun startEndpoint() {
        endpoint = TrackingEndpoint.start()
        // Only the tracking URL is given an endpoint here.
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), null, endpoint.baseUrl)
    }

    @After
    fun stopEndpoint() = endpoint.close()

    private fun pixel(section: String) =
        endpoint.awaitPixel({ it.parameters["section"] == section }, 5000)!!.parameters

    @Test
    fun mailListCallsSendPixelsWithTheAccountsAppAndDeviceData() = runBlocking {
        val inbox = component.folderDao.insert(folder(0, "INBOX", unread = 2))
        val mailId = component.mailDao.insert(mail("m1", inbox, unread = true))
        val tracker = component.mailModuleTracker

        tracker.setAccountAndFolder(account.id, inbox)
        tracker.onPullToRefresh()
        // Deleting one unread mail gives the label status=unread&count=1, taken from the stored
        // row's unread flag.
        tracker.trackSingleMailAction(MailTrackerSections.MAILLIST_DELETE, 0, mailId, account.id)

        // Pixels are looked up by section, so the order they arrive in does not matter.
        val mailList = pixel("MAILLIST_FIRST")
        assertEquals("foldername=inbox", mailList["label"])
        assertEquals("unknown", mailList["brand"])
        assertEquals("7.11.1-071101", mailList["version"])
        assertEquals("foldername=inbox", pixel("MAILLIST_PULL_TO_REFRESH")["label"])
        assertEquals("foldername=inbox&status=unread&count=1", pixel("MAILLIST_DELETE")["label"])
        // With no consent stored, no account parameter is sent.
        assertNull("no consent, no account id", mailList["account"])
    }

    @Test
    fun consentToTgpTrackingAddsTheCountsAndTheHashedAccount() = runBlocking {
        // Consent is written straight into the consent preferences under this account's key,
        // before any tracking call.
        RuntimeEnvironment.getApplication().getSharedPreferences(TracoUserConsentStorage.PREFERENCES_NAME, 0).edit()
            .putBoolean(TracoUserConsentStorage.key(account.uuid, TracoFlag.TGP), true).commit()
        // Folder type 10 with 3 unread gives the smartcategory=newsletter&unreadtotalcount=3|0
        // label checked below.
        val newsletters = component.folderDao.insert(folder(10, "Newsletters", unread = 3))

        component.mailModuleTracker.setAccountAndFolderAndTrack(account.id, newsletters)

        val shown = pixel("SMART_INBOX_CATEGORY_SHOWN")
        assertEquals("smartcategory=newsletter&unreadtotalcount=3|0", shown["label"])
        // The account parameter is the SHA-1 hash of the account's uuid.
        assertEquals(account.uuid.hash(Algorithm.SHA1), shown["account"])
    }

    @Test
    fun trackAndTraceCallsSendTheirPixels() {
        val helper = component.trackAndTraceTrackingHelper
        // Two shipments, the first with a tracking link and delivery details and the second
        // without; their per-shipment values appear joined by | in this order.
        val order = OrderRepresentation(
            "o-1", "Garden shop", null, null, null, 0, emptyList(),
            listOf(
                ShipmentRepresentation("parcel-a", null, true, "https://track.example/a", null, "IN_DELIVERY", "NEXT_DAY", null),
                ShipmentRepresentation("parcel-b", null, false, null, null, "UNKNOWN", null, null),
            ),
        )

        helper.trackShoppingViewWasShown(account.id, 7L, order, null)
        helper.trackCarrierLinkClicked("parcel-a", null, account.id, 7L)

        // The linked parcel gives display type category_link_tracking and delivery state
        // in_delivery_next_day from its two status fields, the other plain category and an empty
        // state; smartlogo 1|0 follows the shipments' true and false flags.
        assertEquals(
            "foldername=tnt&smartcategory=tnt&count=1&smartshipper=parcel-a|parcel-b" +
                "&smartdisplaytype=category_link_tracking|category&smartshop=Garden shop" +
                "&smartdeliverystate=in_delivery_next_day|&smartlogo=1|0",
            pixel("SMART_SERVICE_SHOWN")["label"],
        )
        // The click label names only the clicked shipper, and smartshop is empty with null passed
        // as the second argument.
        assertEquals(
            "foldername=tnt&smartcategory=tnt&count=1&smartsource=mail&smartshipper=parcel-a&smartshop=",
            pixel("SMART_SERVICE_LINK_CLICK")["label"],
        )
    }
}

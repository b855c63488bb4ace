/*
 * Runs the mail tab inside the host activity and checks behaviour that crosses into the host. It
 * covers folder intents and the back button, one inbox categories, the sent-mail event, tracking
 * pixels on resume, a promotional row and the feedback sheet. Tests seed the mail server,
 * preferences or local providers before signing in, then start the host through MailTab. They wait
 * on the main looper for the list, the views or the tracking endpoint to reach the expected state.
 * A test that starts a TrackingEndpoint keeps it in tracking, so the @After method closes it even
 * when the test fails.
 */
package com.meltarix.portal.ui.maillist

import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.android.mail.feedbackdialog.ui.FeedbackBottomSheetDialog
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.mailserver.MailServer

/** The mail tab within the host: folders from intents and back, categories, host events, promotions and feedback. */
@RunWith(RobolectricTestRunner::class)
class MailTabHostTest {
    /**
     * Declared above tab, because MailTab receives the fixture while the properties are
     * initialised in order.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    /**
     * Set only by tests that point the app's remote endpoints at a local tracking server;
     * otherwise it stays null and stopTracking does nothing.
     */
    private var tracking: TrackingEndpoint? = null

    @After
    fun stopTracking() {
        tracking?.close()
    }

    /**
     * Delivers to INBOX unless another server folder type is given; each mail's text is derived
     * from its subject.
     */
    private fun deliver(subject: String, folderType: String = "INBOX") =
        fixture.server.deliverMail(fixture.address, subject, "Text of $subject", folderType = folderType)

    @Test
    fun anIntentOpensAFolderAndBackReturnsToTheInbox() {
        // One mail in the inbox and one in SENT, so the two folders show different lists.
        deliver("In the inbox")
        deliver("Already sent", "SENT")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("In the inbox")

        // newIntent hands the folder intent to the running host instead of building a new one;
        // type 2 is the folder that holds the SENT mail.
        tab.controller.newIntent(tab.folderIntent(2))
        tab.waitForSubjects("Already sent")
        assertEquals(tab.folderId(2), tab.list.currentFolder.folderId)
        tab.waitFor { tab.host.supportActionBar?.title == "Sent" }

        // Back from another folder must return to the inbox and leave the host open.
        tab.host.onBackPressedDispatcher.onBackPressed()
        tab.waitForSubjects("In the inbox")
        assertEquals(tab.folderId(0), tab.list.currentFolder.folderId)
        assertTrue(!tab.host.isFinishing)
    }

    @Test
    fun oneInboxShowsTheCategoriesAboveTheGeneralMails() {
        deliver("Personal note")
        fixture.server.deliverMail(fixture.address, "Weekly deals", "Deals", from = "news@shop.example.org", category = MailServer.NEWSLETTER)
        // Turns the one inbox feature on before sign-in and start; commit() writes the preference
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("feature.mail.one.inbox", true).commit()
        tab.signIn()
        tab.turnOnSmartInbox()
        // The account is saved with category navigation expanded before the host starts and reads
        // it.
        tab.account.apply { isCategoryNavigationExpanded = true }.save(tab.component.preferences, true)
        tab.start()
        // Category rows are MailListFolderItem entries in the adapter's list next to the mail
        // rows; exactly two are expected.
        tab.waitFor { tab.rows.filterIsInstance<MailListFolderItem>().size == 2 }
        val categories = tab.rows.filterIsInstance<MailListFolderItem>()
        assertEquals(listOf("Social media", "Newsletters"), categories.map { it.label })
        // The newsletter's sender is listed under the second category. The newsletter itself is
        // not among the mail rows, which hold only Personal note.
        tab.waitFor { tab.rows.filterIsInstance<MailListFolderItem>()[1].senders == listOf("news@shop.example.org") }
        assertEquals(View.VISIBLE, tab.list.requireView().findViewById<View>(R.id.categories_header).visibility)
        tab.waitFor { tab.subjects == listOf("Personal note") }
        assertTrue(tab.texts(tab.recycler).any { it.contains("Newsletters") })
    }

    @Test
    fun aSentMailReachesTheListThroughTheHostsState() {
        deliver("Hello")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Hello")
        assertNotNull(tab.host.viewModel)

        // A sent event for the account is dispatched outside the list; it must turn into a visible
        // Mail sent text through the host.
        tab.component.mailSentEventDispatcher.dispatch(MailSentEvent(tab.account.id, 42))
        tab.waitFor { tab.texts().contains("Mail sent") }
    }

    @Test
    fun theListSendsItsFolderPixelWhenItResumes() {
        // Starts a local tracking endpoint and points the app's remote URLs at it, so the pixels
        // it receives can be counted.
        tracking = TrackingEndpoint.start().also { RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), null, it.baseUrl) }
        deliver("Already sent", "SENT")
        tab.signIn()
        // Counts only pixels whose label is foldername=sent.
        fun sentPixels() = tracking!!.pixels.count { it.parameters["label"] == "foldername=sent" }
        tab.start(tab.folderIntent(2))
        // Opening the sent folder sends one pixel.
        tab.waitFor { sentPixels() == 1 }

        // Pause and resume must send one more pixel, two in all.
        tab.controller.pause().resume()
        tab.waitFor { sentPixels() == 2 }
    }

    @Test
    fun thePromotionalRowShowsAndCanBeClosed() {
        deliver("Regular mail")
        tab.signIn()
        // A message for the MAIL_LIST placement of this account, added before start so the list
        // shows it as a row above the mails.
        PCLProvider(RuntimeEnvironment.getApplication()).addMessage(
            PCLMessage("offer-1", tab.account.uuid, "MAIL_LIST", "More space", "Get 50 GB now", "Show me", "https://example.org/offer")
        )
        tab.start()
        tab.waitFor { tab.texts(tab.recycler).contains("More space") }
        tab.waitFor { tab.subjects == listOf("Regular mail") }

        // Closing must remove the row and delete the message from the provider, and must leave the
        // mail rows unchanged.
        tab.recycler.findViewById<View>(R.id.pcl_close).performClick()
        tab.waitFor { !tab.texts(tab.recycler).contains("More space") }
        assertTrue(PCLProvider(RuntimeEnvironment.getApplication()).getMessages(tab.account.uuid, "MAIL_LIST").isEmpty())
        assertEquals(listOf("Regular mail"), tab.subjects)
    }

    @Test
    fun theFeedbackSheetSendsTheAnswer() {
        tracking = TrackingEndpoint.start().also { RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), null, it.baseUrl) }
        // The one inbox flag and the smart inbox must both be on for this test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("feature.mail.one.inbox", true).commit()
        deliver("Hello")
        tab.signIn()
        tab.turnOnSmartInbox()
        tab.start()
        tab.waitFor { tab.mails.isNotEmpty() }

        tab.list.optionItemSelected(RoboMenuItem(R.id.mail_list_menu_filter))
        tab.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        // The feedback entry is found in the filter popup's content.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.unread_filter_feedback).performClick()
        tab.waitFor { tab.host.supportFragmentManager.findFragmentByTag(FeedbackBottomSheetDialog.TAG) != null }
        val sheet = tab.host.supportFragmentManager.findFragmentByTag(FeedbackBottomSheetDialog.TAG) as FeedbackBottomSheetDialog
        val view = sheet.requireView()
        // A comment plus the positive button sends the feedback. The sheet then closes and a toast
        // confirms it.
        view.findViewById<EditText>(R.id.feedback_comment).setText("Love the categories")
        view.findViewById<View>(R.id.feedback_positive).performClick()
        tab.waitFor { tab.host.supportFragmentManager.findFragmentByTag(FeedbackBottomSheetDialog.TAG) == null }
        assertEquals(tab.host.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())

        // Waits up to 5000 ms for a FEEDBACK_SENT pixel. Its label must carry the campaign and the
        // comment's text.
        val pixel = tracking!!.awaitPixel({ it.parameters["section"] == "FEEDBACK_SENT" }, 5000)
        assertNotNull(pixel)
        assertTrue(pixel!!.parameters["label"]!!.contains("campaign=oneinbox"))
        assertTrue(pixel.parameters["label"]!!.contains("comment=Love"))
        assertNull(tab.host.supportFragmentManager.findFragmentByTag(FeedbackBottomSheetDialog.TAG))
    }
}

/*
 * Drives the compose screen end to end against the fixture's mail server. Each test signs the tab
 * in, starts it, builds ComposeActivity from the intent that the list or mail view fired, fills in
 * fields and presses send. It then reads the server's folders directly to see the result. started
 * keeps the last compose controller in composeController, so a later step can drive that same
 * activity's lifecycle. tab.waitFor polls throughout, because delivery, sync and view loading
 * finish asynchronously.
 */
package com.meltarix.portal.android.mail.compose

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.meltarix.portal.android.mail.compose.draft.ReplyHelpersTest
import com.meltarix.portal.android.mail.compose.ui.ComposeActivity
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maildetails.MailViewFragment
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import standin.mailserver.MailServer
import java.io.File

/** Writing mails from the mail tab: answers, a new mail with a file, the outbox and drafts. */
@RunWith(RobolectricTestRunner::class)
class ComposeTest {
    /**
     * JUnit creates a new test object for each test method, so each test gets its own fixture
     * instance, and tab, built from it, talks to the same server and address.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private val bob = "bob@example.org"

    /**
     * Set only by started and holds only the most recently started compose activity. Reading it
     * before any started call throws UninitializedPropertyAccessException.
     */
    private lateinit var composeController: ActivityController<ComposeActivity>

    private fun started(activity: Activity): ComposeActivity {
        // nextStartedActivity takes the intent the given activity launched last and removes it
        // from Robolectric's queue, so each launch can be consumed once. setup then runs create,
        // start and resume, so the test acts on a visible screen.
        composeController = Robolectric.buildActivity(ComposeActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        return composeController.get()
    }

    private fun ComposeActivity.field(id: Int) = findViewById<TextView>(id)

    private fun ComposeActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Reads the second account's INBOX from the server itself rather than through the app, so it
     * shows what was actually delivered.
     */
    private fun bobsInbox(): List<MailServer.Mail> = fixture.server.account(bob).let { it.mailsIn(it.folder("INBOX").id) }

    /**
     * Subjects in the signed-in account's DRAFTS folder on the server, in server order.
     */
    private fun serverDrafts() = fixture.server.account(fixture.address).let { it.mailsIn(it.folder("DRAFTS").id) }.map { it.subject }

    /**
     * Opens a blank compose screen through the list's compose menu item, the same path a user
     * takes, then builds the activity that item launched.
     */
    private fun newMail(): ComposeActivity {
        tab.list.optionItemSelected(RoboMenuItem(R.id.mail_list_menu_compose))
        return started(tab.host)
    }

    @Test
    fun aReplyQuotesTheOriginalToItsSender() {
        fixture.server.createAccount(bob, "pw", "Bob")
        fixture.server.deliverMail(fixture.address, "Offer", "Hi", html = "<html><body><p>Cheap flights</p></body></html>", from = "Bob <$bob>")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Offer")
        tab.rowOf("Offer").performLongClick()
        // A long press starts the selection action mode, and the test polls until it exists before
        // using its reply item.
        tab.waitFor { tab.list.selectionActionMode != null }
        tab.list.selectionActionMode!!.menu.performIdentifierAction(R.id.reply, 0)
        val compose = started(tab.host)
        // The compose fields are filled after the screen starts, so the test waits for the subject
        // to carry the "Re: " prefix before checking the recipient.
        tab.waitFor { compose.field(R.id.compose_subject).text.toString() == "Re: Offer" }
        assertEquals("Bob <$bob>", compose.field(R.id.compose_to).text.toString())
        compose.type(R.id.compose_body, "Sounds good")

        compose.findViewById<TextView>(R.id.compose_send).performClick()
        tab.waitFor { bobsInbox().isNotEmpty() }
        val reply = bobsInbox().single()
        assertEquals("Re: Offer", reply.subject)
        val html = reply.html!!
        // The reply HTML must put the typed text before the attribution line and keep the original
        // paragraph inside a blockquote. The HTML itself is the failure message, so a mismatch
        // prints it.
        assertTrue(html, html.indexOf("Sounds good") < html.indexOf("wrote:") && html.contains("<blockquote") && html.contains("<p>Cheap flights</p>"))
        val server = fixture.server.account(fixture.address)
        // Besides reaching the recipient, the sent reply must appear in the sender's SENT folder
        // on the server.
        assertEquals(listOf("Re: Offer"), server.mailsIn(server.folder("SENT").id).map { it.subject })
    }

    @Test
    fun aForwardFromTheMailViewPassesTheAttachmentsOn() {
        fixture.server.createAccount(bob, "pw")
        val photo = fixture.png(40, 30)
        fixture.server.deliverMail(fixture.address, "Photos", "See attached", attachments = listOf(MailServer.Attach("beach.png", "image/png", photo)))
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Photos")
        tab.rowOf("Photos").performClick()
        // Clicking the row launches the mail view. The test builds it from that intent and waits
        // until its MailViewFragment is resumed before using the forward menu item.
        val mailView = Robolectric.buildActivity(MailViewActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        tab.waitFor { mailView.supportFragmentManager.fragments.any { it is MailViewFragment && it.isResumed } }
        shadowOf(mailView).clickMenuItem(R.id.forward)
        val compose = started(mailView)
        // Forwarded attachments show up asynchronously, so the test polls the compose screen's
        // rows until one of them reads beach.png.
        tab.waitFor { "beach.png" in (0 until compose.attachmentRows().childCount).map { compose.attachmentText(it) } }
        assertEquals("Fwd: Photos", compose.field(R.id.compose_subject).text.toString())
        compose.type(R.id.compose_to, bob)

        compose.findViewById<TextView>(R.id.compose_send).performClick()
        tab.waitFor { bobsInbox().isNotEmpty() }
        // Byte-for-byte comparison with the generated 40×30 PNG shows the delivered attachment has
        // the same content as the original.
        assertArrayEquals(photo, bobsInbox().single().attachments.single { it.name == "beach.png" }.content)
    }

    private fun ComposeActivity.attachmentRows() = findViewById<android.widget.LinearLayout>(R.id.compose_attachments)

    /**
     * Casts each child of compose_attachments to TextView, so it assumes every attachment row is a
     * TextView.
     */
    private fun ComposeActivity.attachmentText(index: Int) = (attachmentRows().getChildAt(index) as TextView).text.toString()

    @Test
    fun aNewMailWithAPickedFileArrivesWithIt() {
        fixture.server.createAccount(bob, "pw")
        tab.signIn()
        tab.start()
        val compose = newMail()
        compose.type(R.id.compose_subject, "Report")
        compose.findViewById<TextView>(R.id.compose_send).performClick()
        // Sending with a subject but no recipient shows the no-recipient toast instead of a mail.
        assertEquals(compose.getString(R.string.compose_no_recipient), ShadowToast.getTextOfLatestToast())

        // Registers BobsContact under the contacts authority, so the picker result fed in below is
        // resolved by it.
        Robolectric.setupContentProvider(BobsContact::class.java, ContactsContract.AUTHORITY)
        compose.findViewById<TextView>(R.id.compose_add_contact).performClick()
        val picker = shadowOf(compose).nextStartedActivityForResult
        // Feeds back a picked-contact result for contact id 7. The recipient field must then read
        // as name plus address in angle brackets.
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        tab.waitFor { compose.field(R.id.compose_to).text.toString() == "Bob <$bob>" }

        // The file is written into the app's own files directory and handed back as a file: URI,
        // standing in for what a GET_CONTENT chooser returns.
        val file = File(compose.filesDir, "report.txt").apply { writeText("Numbers") }
        compose.findViewById<TextView>(R.id.compose_attach).performClick()
        val chooser = shadowOf(compose).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        shadowOf(compose).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        tab.waitFor { compose.attachmentRows().childCount == 1 }

        compose.findViewById<TextView>(R.id.compose_send).performClick()
        tab.waitFor { bobsInbox().isNotEmpty() }
        assertEquals("Numbers", String(bobsInbox().single().attachments.single { it.name == "report.txt" }.content))
    }

    /** The device's contacts: Bob with his address. */
    class BobsContact : ReplyHelpersTest.Contacts() {
        /**
         * Returns the same single row for every query, whatever the URI, selection or arguments.
         * The parent Contacts answers only a selection for contact 7.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            android.database.MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Email.DATA, "display_name")).apply { addRow(arrayOf("bob@example.org", "Bob")) }
    }

    @Test
    fun theOutboxShowsAWaitingMailAndARefusedOne() {
        tab.signIn()
        tab.start()
        val manager = tab.host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The original network info is saved so it can be restored once the offline send has been
        // checked.
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network, the first send happens offline, and the test then expects the
        // pending status text for that mail.
        connectivity.setActiveNetworkInfo(null)
        newMail().apply {
            type(R.id.compose_to, "carol@example.org")
            type(R.id.compose_subject, "Waiting")
            findViewById<TextView>(R.id.compose_send).performClick()
        }
        // Switches the list to the folder at index 4, where the waiting mail is expected to be
        // listed.
        tab.list.onFolderSelected(Folder(tab.folderId(4), false))
        tab.waitForSubjects("Waiting")
        tab.rowOf("Waiting").performClick()
        tab.waitFor { snackbar() == tab.host.getString(R.string.outbox_pending_status_text) }

        // Restoring the network comes before the second send. By the end, SENT on the server holds
        // Waiting.
        connectivity.setActiveNetworkInfo(network)
        newMail().apply {
            type(R.id.compose_to, "nobody")
            type(R.id.compose_subject, "Refused")
            findViewById<TextView>(R.id.compose_send).performClick()
        }
        // Only Refused, with sync status 2, must remain in this folder, so Waiting has left it.
        tab.waitFor { tab.mails.map { it.subject to it.syncStatus } == listOf("Refused" to 2) }
        tab.rowOf("Refused").performClick()
        tab.waitFor { snackbar() == tab.host.getString(R.string.outbox_error_status_text) }
        val server = fixture.server.account(fixture.address)
        assertEquals(listOf("Waiting"), server.mailsIn(server.folder("SENT").id).map { it.subject })
    }

    @Test
    fun aDraftLeftInComposeShowsInDraftsAndOnTheServer() {
        tab.signIn()
        tab.start()
        newMail().apply {
            type(R.id.compose_to, "carol@example.org")
            type(R.id.compose_subject, "Plan")
            type(R.id.compose_body, "First steps")
            // finish only marks the activity as finishing. The controller's pause below drives the
            // lifecycle on, after which the draft is expected locally and on the server.
            finish()
        }
        composeController.pause()
        // The folder at index 1 is where the draft is expected in the list.
        tab.list.onFolderSelected(Folder(tab.folderId(1), false))
        tab.waitForSubjects("Plan")
        tab.waitFor { serverDrafts() == listOf("Plan") }
        // The server copy of the draft keeps the recipient as well as the subject.
        assertEquals("carol@example.org", fixture.server.account(fixture.address).mails.single { it.subject == "Plan" }.to)
    }

    @Test
    fun aDraftMadeOnTheServerShowsInDraftsOpensInComposeAndLeavesWhenSent() {
        // two files of one name, each with its own content
        val notes = listOf("Milk", "Bread").map { MailServer.Attach("notes.txt", "text/plain", it.toByteArray()) }
        fixture.server.deliverMail(fixture.address, "Server draft", "Remember the milk", folderType = "DRAFTS", attachments = notes)
        tab.signIn()
        // Starts the tab directly on the folder at index 1 through its intent instead of switching
        // folders after start.
        tab.start(tab.folderIntent(1))
        tab.waitForSubjects("Server draft")
        tab.rowOf("Server draft").performClick()
        val compose = started(tab.host)
        tab.waitFor { compose.field(R.id.compose_subject).text.toString() == "Server draft" }
        assertEquals("Remember the milk", compose.field(R.id.compose_body).text.toString())
        // Both attachments named notes.txt must appear as separate rows, so same-named files are
        // not merged.
        tab.waitFor { compose.attachmentRows().childCount == 2 }
        assertEquals(listOf("notes.txt", "notes.txt"), (0 until 2).map { compose.attachmentText(it) })

        compose.findViewById<TextView>(R.id.compose_send).performClick()
        // Sending a draft removes it both from the list shown and from the server's DRAFTS folder.
        tab.waitFor { tab.subjects.isEmpty() && serverDrafts().isEmpty() }
        val server = fixture.server.account(fixture.address)
        // The sent mail keeps both attachments with their own contents, in order: Milk, then
        // Bread.
        assertEquals(listOf("Milk", "Bread"), server.mailsIn(server.folder("SENT").id).single().attachments.map { String(it.content) })
    }

    /**
     * Finds Material's snackbar text view in the host window. It gives null when no snackbar is
     * shown, which never equals the expected text, so waitFor keeps polling.
     */
    private fun snackbar() = tab.host.window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()
}

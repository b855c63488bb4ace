/*
 * Tests two helpers used by reply and compose. ContactLoader turns a picked-contact intent into
 * addresses through the contacts provider. The quote loader builds the quoted HTML for a reply.
 * Contacts is a fake provider registered under the contacts authority, and it is open so
 * ComposeTest can subclass it. The quote test first syncs the inbox so the mail exists locally
 * without a body, then checks that loading the quote fetched the body from the server exactly
 * once.
 */
package com.meltarix.portal.android.mail.compose.draft

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import com.meltarix.portal.android.mail.compose.data.QuotedMailAction
import com.meltarix.portal.android.mail.draftsync.helper.Address
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Reply and forward helpers: a picked contact's addresses, and the quoted mail with its body fetched first. */
@RunWith(RobolectricTestRunner::class)
class ReplyHelpersTest {
    @get:Rule
    val fixture = MailServerFixture()

    /** The device's contacts: e-mail rows of contact 7. */
    open class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(Email.DATA, "display_name")).apply {
                // Answers only a query filtered by contact id with the single argument 7. Any
                // other query gets an empty cursor that still has both column names.
                if (selection == Email.CONTACT_ID + "=?" && args?.toList() == listOf("7")) {
                    addRow(arrayOf("anna@example.org", "Anna"))
                    // The second row has no display name, which maps to an Address whose name is
                    // null.
                    addRow(arrayOf("anna@work.example.org", null))
                }
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun pickedContactGivesAllItsAddresses() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val loader = ContactLoader(RuntimeEnvironment.getApplication())
        val picked = Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"))

        assertEquals(
            listOf(Address("anna@example.org", "Anna"), Address("anna@work.example.org", null)),
            loader.getEmailsFromIntentData(picked).blockingGet(),
        )
        // An intent without data yields an empty list rather than an error.
        assertEquals(emptyList<Address>(), loader.getEmailsFromIntentData(Intent()).blockingGet())
    }

    @Test
    fun replyQuotesTheDownloadedBodyUnderAnEscapedHeader() {
        val serverMail = fixture.server.deliverMail(
            fixture.address, "Offer", "Hi", html = "<html><body><p>Hi there</p></body></html>", from = "Shop <shop@example.org>",
        )
        val account = fixture.signIn()
        val inbox = fixture.folderId(account, 0)
        // Syncs the inbox so the mail exists locally. The next assertion requires that its body
        // has not been downloaded yet.
        fixture.component.mailRefresherProvider.getRefresher(account.id, inbox, 7, true, false).syncFolders()
        val mail = fixture.mails(inbox).single()
        assertNull(mail.bodyUri)

        val quoted = fixture.component.quoteMailLoader.loadQuotedMail(mail.id, QuotedMailAction.REPLY).blockingGet()

        // Exactly one request for the body shows the loader downloaded it itself, and only once.
        assertEquals(1, fixture.server.requests().count { it == "GET /Mail/${serverMail.id}/Body" })
        assertEquals(serverMail.id.toString(), quoted.itemUri)
        val html = quoted.quotedBody.toString()
        assertTrue(html, html.startsWith("<html><body><div class=\"mail_android_quote\""))
        // The sender's angle brackets are HTML-escaped in the attribution line, so the address is
        // not read as a tag.
        assertTrue(html, html.contains("Shop &lt;shop@example.org&gt; wrote:"))
        assertTrue(html, html.endsWith("<p>Hi there</p></blockquote></div></body></html>"))
    }
}

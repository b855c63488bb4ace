/*
 * Syncs one HTML mail with an inline image and checks body download and inline attachment serving
 * through the app component directly, without any screen. The first test checks that the body is
 * stored and that the image is reached through InlineAttachmentProvider under a Base64 id. The
 * second test checks that two body download commands for the same mail are one shared object that
 * asks the server once.
 */
package com.meltarix.portal.ui.maildetails

import android.net.Uri
import android.util.Base64
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mailserver.MailServer
import java.io.File
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class MailBodyTest {
    @get:Rule
    val fixture = MailServerFixture()
    /**
     * The 16 by 16 PNG bytes sent as the inline part and expected back from the provider.
     */
    private val logo = fixture.png(16, 16)
    /**
     * Assigned by syncedMail, which each test must call first; its server id builds the expected
     * request path.
     */
    private lateinit var serverMail: MailServer.Mail

    private fun syncedMail(): Pair<Account, MailEntity> {
        serverMail = fixture.server.deliverMail(
            fixture.address, "With a picture", "Hello", html = "<p>Hello <img src=\"cid:logo\"></p>",
            attachments = listOf(MailServer.Attach("logo.png", "image/png", logo, contentId = "logo")),
        )
        val account = fixture.signIn()
        val inbox = fixture.folderId(account, 0)
        // Syncs the folder at index 0 directly, so the mail row exists without starting any
        // screen.
        fixture.component.mailRefresherProvider.getRefresher(account.id, inbox, 7, true, false).syncFolders()
        return account to fixture.mails(inbox).single()
    }

    @Test
    fun bodyIsStoredAndItsInlineImageServed() {
        val (account, mail) = syncedMail()
        val downloaded = AtomicReference<Boolean>()
        // The error callback throws the error instead of setting the flag.
        fixture.component.mailBodyDownloader.download(mail.id, { downloaded.set(it) }, { throw it })
        fixture.waitFor { downloaded.get() != null }

        val stored = fixture.component.mailDao.getMail(mail.id)
        // bodyDownloaded is stored as an int, 1 once the body is saved.
        assertEquals(1, stored.bodyDownloaded)
        // The body is written to a file whose path is stored in bodyUri, with the cid reference
        // left unchanged.
        assertEquals("<p>Hello <img src=\"cid:logo\"></p>", File(Uri.parse(stored.bodyUri).path!!).readText())

        val row = fixture.component.attachmentDao.getAttachments(mail.id).single()
        // The inline image has to be downloaded before the provider can serve it.
        fixture.component.commandFactory.createDownloadAttachmentCommand(fixture.attachment(account, row)).blockingFirst()
        val context = RuntimeEnvironment.getApplication()
        // The provider path names the attachment by its content-id reference, encoded as URL-safe
        // Base64 with no padding and no line breaks.
        val cid = Base64.encodeToString("cid:logo".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val uri = Uri.parse("content://${InlineAttachmentProvider.getAuthority(context)}/${account.id}/Attachment/$cid")
        assertArrayEquals(logo, context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun twoCallsAtOnceShareOneDownload() {
        val (_, mail) = syncedMail()
        val commandFactory = fixture.component.commandFactory

        val first = commandFactory.createBodyDownloadCommand(mail.id)
        val second = commandFactory.createBodyDownloadCommand(mail.id)

        // The factory returns the same command object for both calls, so the single request
        // counted below serves both callers.
        assertSame(first, second)
        assertTrue(first.blockingFirst() && second.blockingFirst())
        assertEquals(1, fixture.server.requests().count { it == "GET /Mail/${serverMail.id}/Body" })
    }
}

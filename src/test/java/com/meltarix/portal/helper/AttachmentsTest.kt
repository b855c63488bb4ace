/*
 * Delivers one mail with a 300x200 PNG and a text file and syncs the inbox. It then downloads the
 * image, builds a thumbnail, reads the attachments back from the stored mail and wraps a local
 * file as a compose attachment. The sync must run before attachment rows can be found by mail id.
 * The downloaded file is reused as input for the compose step.
 */
package com.meltarix.portal.helper

import android.net.Uri
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mailserver.MailServer
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun attachmentThumbnailAndComposeAttachments() {
        val photo = fixture.png(300, 200)
        fixture.server.deliverMail(
            fixture.address, "Holiday", "See attached",
            attachments = listOf(
                MailServer.Attach("photo.png", "image/png", photo),
                MailServer.Attach("notes.txt", "text/plain", "Notes".toByteArray()),
            ),
        )
        val account = fixture.signIn()
        val inbox = fixture.folderId(account, 0)
        val component = fixture.component
        component.mailRefresherProvider.getRefresher(account.id, inbox, 7, true, false).syncFolders()
        val mail = fixture.mails(inbox).single()
        val photoRow = component.attachmentDao.getAttachments(mail.id).single { it.name == "photo.png" }

        // blockingFirst waits for the command's first emission, and the downloaded bytes must
        // equal the delivered PNG exactly.
        val downloaded = component.commandFactory.createDownloadAttachmentCommand(fixture.attachment(account, photoRow)).blockingFirst().value
        val file = File(downloaded.attachmentLocalPathUri.path!!)
        assertArrayEquals(photo, file.readBytes())
        // A 60x60 request keeps the aspect ratio: 300x200 scaled by 60/300 gives 60x40.
        val thumbnail = component.commandFactory.createDownloadAttachmentThumbnailCommand(fixture.attachment(account, photoRow), 60, 60)
            .blockingFirst().value
        val image = ImageIO.read(File(thumbnail.path!!))
        assertEquals(60 to 40, image.width to image.height)

        val context = RuntimeEnvironment.getApplication()
        // Both attachments are read back from the stored mail's extended cursor and attachment
        // rows, not from the server.
        val fromStoredMail = AttachmentHelper.getAttachmentsFromMailCursor(
            context.contentResolver, component.mailProviderClient.getMailExtended(mail.id), component.attachmentProviderClient, account, false,
        )
        assertEquals(setOf("photo.png", "notes.txt"), fromStoredMail.map { it.name }.toSet())
        // The same file Uri is passed twice, and the picked attachment's name, content type and
        // byte count match the delivered photo.
        val picked = AttachmentHelper.createGenericAttachmentFromUri(context, Uri.fromFile(file), Uri.fromFile(file))
        assertEquals(listOf("photo.png", "image/png", photo.size.toLong()), listOf(picked.name, picked.contentType, picked.size))
    }
}

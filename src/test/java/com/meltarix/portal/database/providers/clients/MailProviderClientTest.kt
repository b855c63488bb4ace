/*
 * Exercises the mail provider client on rows inserted directly through the DAOs. It reads a mail
 * under its contract column names, writes the body state and text body, and lists the mails whose
 * previews still need downloading. The folder is inserted first because each mail row takes its
 * id.
 */
package com.meltarix.portal.database.providers.clients

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.testutil.folder
import com.meltarix.portal.testutil.mail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailProviderClientTest {

    @Test
    fun mailRowsAreReadUnderTheContractNamesAndTheirBodyStatesWritten() {
        val component = ComponentProvider.getApplicationComponent()
        val inbox = component.folderDao.insert(folder(0, "INBOX"))
        val first = component.mailDao.insert(mail("a", inbox))
        component.mailDao.insert(mail("b", inbox))
        val client = component.mailProviderClient

        // Columns come back in projection order, so index 1 is account_uid. The mailBodyURI names
        // a file that does not exist, which isMailBodyFileMissing reports as missing.
        client.getMail(first, arrayOf("_id", "account_uid", "remote_mail_uid", "mailBodyURI", "bodyDownloaded", "body"))!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("uuid-1", "a", "/mail/a"), listOf(it.getString(1), it.getString(2), it.getString(3)))
            assertTrue(client.isMailBodyFileMissing(it))
        }
        client.updateMailBodyState(first, 3)
        client.updateMailTextBody(first, "text", "preview", 1)
        // The body state written as 3 reads back as the string "3" through the bodyDownloaded
        // column.
        client.getMail(first, arrayOf("bodyDownloaded", "textbody", "preview"))!!.use {
            it.moveToFirst()
            assertEquals(listOf("3", "text", "preview"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
        // Once the first mail has a text body and preview, only mail b still needs one, whether
        // the query is by folder id or by remote uids.
        client.getAllMessagesWithPreviewToDownload(1, inbox)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("b", it.getString(it.getColumnIndexOrThrow("remote_mail_uid")))
        }
        assertEquals(1, client.getAllMessagesWithPreviewToDownload(1, arrayOf("a", "b"))!!.use { it.count })
    }
}

/*
 * Checks that three header-download commands from the command factory pick the right mails on the
 * fixture's mail server. One selects mails dated before a cutoff, one downloads in full and
 * returns a revision, and one selects mails after a date that changed since that revision. Mails
 * are delivered before sign-in, and the inbox's remote uid is resolved before any command runs.
 */
package com.meltarix.portal.commands.mail

import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server answers the header queries by the conditions that CommandFactory builds. */
@RunWith(RobolectricTestRunner::class)
class HeaderQueryConditionsTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun beforeDateAndAfterDateWithRevision() {
        val delivered = (1..3).map { fixture.server.deliverMail(fixture.address, "Mail $it", "Text", internalDate = it * 1000L) }
        val account = fixture.signIn()
        val remoteInbox = fixture.component.folderDao.getByIdNotSuspend(fixture.folderId(account, 0))!!.remoteFolderUid
        val factory = fixture.component.commandFactory

        // Internal dates are 1000, 2000 and 3000, so the 2500 cutoff leaves Mail 2 and Mail 1,
        // newest first.
        val older = factory.getDownloadMessagesBeforeSyncCommand(account.uuid, remoteInbox, 10, 2500).doCommand()
        assertEquals(listOf("Mail 2", "Mail 1"), older.mail.map { it.subject })

        // The revision taken here stands for the server state before the edits below, and the last
        // query is measured against it.
        val revision = factory.getSimpleDownloadMessagesSyncCommand(account.uuid, remoteInbox, 10, null).doCommand().revision!!
        val server = fixture.server.account(fixture.address)
        server.mails.first { it.id == delivered[0].id }.apply { seen = true }.also { server.touch(it) }
        server.mails.first { it.id == delivered[1].id }.apply { flagged = true }.also { server.touch(it) }
        fixture.server.deliverMail(fixture.address, "Mail 4", "Text", internalDate = 4000)

        // Only mails after 1500 that changed since the revision are returned: Mail 4 (new) and
        // Mail 2 (flagged). Mail 1 was marked seen, but its date 1000 lies before 1500, so it is
        // left out.
        val changed = factory.getDownloadMessagesAfterWithRevisionSyncCommand(account.uuid, remoteInbox, 1500, revision).doCommand()
        assertEquals(listOf("Mail 4", "Mail 2"), changed.mail.map { it.subject })
    }
}

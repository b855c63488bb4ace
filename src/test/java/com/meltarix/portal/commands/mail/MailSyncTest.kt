/*
 * Runs a full inbox sync against the fixture's mail server: a first refresh, then loading older
 * mails, then a refresh that picks up server-side changes. Thirty mails dated 1000 to 30000 are
 * delivered before sign-in. The refresher's syncFolders must run first so the inbox rows exist for
 * LoadMoreMailsCommand to extend.
 */
package com.meltarix.portal.commands.mail

import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailSyncTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun headersArriveOlderMailsLoadAndPreviewsAreFilled() {
        val delivered = (1..30).map { fixture.server.deliverMail(fixture.address, "Mail $it", "Text of\n  mail $it", internalDate = it * 1000L) }
        val account = fixture.signIn()
        val inbox = fixture.folderId(account, 0)
        val component = fixture.component

        // The first sync brings only 25 of the 30 mails, Mail 6 to Mail 30. The preview joins the
        // body's two lines and drops the line break and indentation: "Text of\n  mail 30" becomes
        // "Text of mail 30".
        assertTrue(component.mailRefresherProvider.getRefresher(account.id, inbox, 7, true, false).syncFolders())
        val page = fixture.mails(inbox)
        assertEquals((6..30).map { "Mail $it" }.toSet(), page.map { it.subject }.toSet())
        assertEquals("Text of mail 30", page.single { it.subject == "Mail 30" }.preview)

        // Loading more fetches the five remaining older mails, and their previews are filled as
        // well.
        LoadMoreMailsCommand(component.mailSyncer, account.id, component.preferences, component.folderRepository, Folder.withFolderId(inbox, false))
            .doCommand()
        assertEquals(30, fixture.mails(inbox).size)
        assertEquals("Text of mail 1", fixture.mails(inbox).single { it.subject == "Mail 1" }.preview)

        // changes on the server: one mail read, one deleted
        val server = fixture.server.account(fixture.address)
        server.mails.first { it.id == delivered[9].id }.seen = true
        server.touch(server.mails.first { it.id == delivered[9].id })
        server.mails.removeAll { it.id == delivered[19].id }
        // The server revision is raised after both edits, and the refresh that follows must mark
        // Mail 10 read and drop Mail 20 locally.
        server.revision++
        assertTrue(component.mailRefresherProvider.getRefresher(account.id, inbox, 7, true, false).syncFolders())
        assertFalse(fixture.mails(inbox).single { it.subject == "Mail 10" }.isUnread)
        assertFalse(fixture.mails(inbox).any { it.subject == "Mail 20" })
    }
}

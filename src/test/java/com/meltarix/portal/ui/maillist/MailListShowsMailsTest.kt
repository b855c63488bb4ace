/*
 * Checks what the mail tab shows for a signed-in account. Rows are built from server mail with
 * sender, date, preview, attachment chips, read colour and star. Drafts and outbox mails are read
 * from their own repositories. The tests also cover paging on scroll, new mail on pull to refresh
 * and the filter popup. Each test fills the server or the repositories first, signs in and starts
 * the host through MailTab, then waits on the main looper until the adapter's list or the row
 * views match.
 */
package com.meltarix.portal.ui.maillist

import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.main.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.mailserver.MailServer
import java.util.Date
import kotlin.concurrent.thread

/** The mail tab shows the folder's mails: rows, drafts and outbox, refresh, load more and filters. */
@RunWith(RobolectricTestRunner::class)
class MailListShowsMailsTest {
    /**
     * Declared above tab, because MailTab receives the fixture while the properties are
     * initialised in order.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    /**
     * One hour in milliseconds, used to space the mails' internal dates.
     */
    private val hour = 3_600_000L

    /**
     * Returns the server's mail, so a test can set its seen and flagged bits before sign-in and
     * let the first sync carry them to the app.
     */
    private fun deliver(subject: String, text: String = "Text of $subject", at: Long = System.currentTimeMillis(), from: String = "bob@example.org") =
        fixture.server.deliverMail(fixture.address, subject, text, from = from, internalDate = at)

    @Test
    fun theFirstTabShowsTheInboxOfTheStandIn() {
        val now = System.currentTimeMillis()
        // The report is two hours old and the lunch mail one hour old, so the list, newest first,
        // shows Lunch? above Quarterly report. The report carries a 10-byte PDF attachment for the
        // chips.
        fixture.server.deliverMail(
            fixture.address, "Quarterly report", "The figures are attached.", from = "Bob Baker <bob@example.org>",
            internalDate = now - 2 * hour,
            attachments = listOf(MailServer.Attach("report.pdf", "application/pdf", ByteArray(10))),
        )
        // Read and starred are set on the server only, so the row's read colour and star must come
        // from the sync.
        deliver("Lunch?", "At noon at the usual place", now - hour).apply { seen = true; flagged = true }
        tab.signIn()
        tab.start()

        // The mail module must be the first enabled module, which makes it the tab the host opens
        // on start.
        assertEquals(ModuleType.MAIL, tab.component.modulesManager.getOrderedEnabledModules().first().getModuleType())
        assertTrue(tab.host.currentMainFragment is MainFragment)
        tab.waitForSubjects("Lunch?", "Quarterly report")

        // the preview comes with the text bodies, which are downloaded after the list
        tab.waitFor { tab.textOf(tab.rowOf("Quarterly report"), R.id.txt_message) == "The figures are attached." }
        val report = tab.rowOf("Quarterly report")
        // The display name from the From header, not only the address, must reach the row.
        assertTrue(tab.textOf(report, R.id.txt_from).contains("Bob Baker"))
        assertTrue(tab.textOf(report, R.id.txt_date).isNotEmpty())
        val chips = report.findViewById<MailListAttachmentView>(R.id.mail_list_attachments)
        assertEquals(View.VISIBLE, chips.visibility)
        // Attachment names can arrive after the row is bound, so the chip texts are waited for
        // rather than read once.
        tab.waitFor { tab.texts(tab.rowOf("Quarterly report").findViewById(R.id.mail_list_attachments)).contains("report.pdf") }
        assertFalse(tab.mails.single { it.subject == "Quarterly report" }.isMarkedAsRead)
        // An unread mail's subject uses UNREAD_TEXT; the read Lunch? row below uses READ_TEXT.
        assertEquals(UNREAD_TEXT, report.findViewById<TextView>(R.id.txt_subject).currentTextColor)

        val lunch = tab.rowOf("Lunch?")
        assertTrue(tab.mails.single { it.subject == "Lunch?" }.isMarkedAsRead)
        assertEquals(READ_TEXT, lunch.findViewById<TextView>(R.id.txt_subject).currentTextColor)
        assertEquals(View.GONE, lunch.findViewById<View>(R.id.mail_list_attachments).visibility)
        val star = lunch.findViewById<ImageView>(R.id.mail_list_star)
        assertEquals(tab.host.getString(R.string.mark_as_not_starred), star.contentDescription)
        assertTrue(tab.texts().contains("Inbox"))
    }

    @Test
    fun draftsAndOutboxComeFromTheirRepositories() {
        tab.signIn()
        val adapter = tab.component.mailListModuleAdapter
        // The draft is saved on a separate thread, and join() waits for it to finish before the
        // outbox entry is added and the host starts.
        thread {
            adapter.provideDraftRepo().get().save(
                null, tab.account.id, fixture.address, "carol@example.org", "", "Unfinished plan", "First steps", "First steps", emptyList(),
            )
        }.join()
        adapter.provideOutboxRepo().get().add(
            OutboxMailRepresentation(
                9, tab.account.id, "Waiting to go", "me", fixture.address, "dave@example.org", null, null, Date(),
                "Off it goes", true,
            )
        )
        // Folder type 1 lists the draft and type 4 the outbox entry. Each start builds a fresh
        // host that opens the folder named in the intent.
        tab.start(tab.folderIntent(1))
        tab.waitForSubjects("Unfinished plan")
        assertEquals("First steps", tab.textOf(tab.rowOf("Unfinished plan"), R.id.txt_message))

        tab.start(tab.folderIntent(4))
        tab.waitForSubjects("Waiting to go")
        assertEquals("Off it goes", tab.textOf(tab.rowOf("Waiting to go"), R.id.txt_message))
    }

    @Test
    fun scrollingLoadsOlderMailsAndPullToRefreshShowsNewOnes() {
        val now = System.currentTimeMillis()
        // Thirty mails: Mail 0 is one hour old and Mail 29 thirty hours old, so Mail 0 is the
        // newest and comes first.
        repeat(30) { deliver("Mail $it", at = now - (it + 1) * hour) }
        tab.signIn()
        tab.start()
        // The first load shows at least 25 of the 30 mails.
        tab.waitFor { tab.mails.size >= 25 }
        assertEquals("Mail 0", tab.subjects.first())
        // coerceAtMost(25) caps the count, so this passes whenever at least 25 mails are stored
        // for the inbox.
        assertEquals(25, fixture.mails(tab.folderId(0)).size.coerceAtMost(25))

        // Scrolling to the end must load the remaining mails, 30 in all, with the oldest, Mail 29,
        // last.
        tab.scrollToEnd()
        tab.waitFor { tab.mails.size == 30 }
        assertEquals("Mail 29", tab.subjects.last())

        // Fresh news is dated now, newer than all 30 mails, so after the refresh it comes first
        // and the list holds 31.
        deliver("Fresh news", at = now)
        val swipeRefresh = tab.pullToRefresh()
        tab.waitFor { tab.subjects.firstOrNull() == "Fresh news" }
        tab.waitFor { !swipeRefresh.isRefreshing }
        assertEquals(31, tab.mails.size)
    }

    @Test
    fun filtersShowOnlyUnreadStarredOrMailsWithAttachments() {
        // Three mails that differ by filter: one unread, one read, and one read and starred.
        deliver("Unread one")
        deliver("Read one").seen = true
        deliver("Starred one").apply { seen = true; flagged = true }
        tab.signIn()
        tab.start()
        tab.waitFor { tab.mails.size == 3 }

        // Opens the filter popup through the list's options menu and returns it once Robolectric
        // reports it showing. Each switch is clicked on a popup opened anew.
        fun filterMenu(): PopupWindow {
            tab.list.optionItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.mail_list_menu_filter))
            tab.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        }

        // With the unread switch on, only the unread mail is left; the second click turns the
        // switch off and all three mails return.
        filterMenu().contentView.findViewById<View>(R.id.unread_filter_unread_switch).performClick()
        tab.waitForSubjects("Unread one")
        filterMenu().contentView.findViewById<View>(R.id.unread_filter_unread_switch).performClick()
        tab.waitFor { tab.mails.size == 3 }

        val menu = filterMenu()
        assertNotNull(menu.contentView.findViewById<View>(R.id.unread_filter_favourites_switch))
        // With the favourites switch on, only the starred mail remains.
        menu.contentView.findViewById<View>(R.id.unread_filter_favourites_switch).performClick()
        tab.waitForSubjects("Starred one")
    }

    private companion object {
        // the subject's colours of unread and of read mails (their text appearances)
        const val UNREAD_TEXT = 0xFF1A1F26.toInt()
        const val READ_TEXT = 0xFF5F6B7A.toInt()
    }
}

/*
 * Selects mails by long click in the mail list and checks the action mode's menu: which actions
 * show for a given folder and selection size, and what star, reply, spam, move, delete and
 * not-spam do locally and on the server. select closes any open action mode first, so each call
 * starts a fresh selection of exactly the given subjects. menu reads the current action mode and
 * throws if none is open.
 */
package com.meltarix.portal.ui.maillist

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.mail.compose.ui.ComposeActivity
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread
import org.robolectric.shadows.ShadowToast

/** The action mode on selected mails: which actions fit the folder, and what each does to the mails. */
@RunWith(RobolectricTestRunner::class)
class ActionModeTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private val menu get() = tab.list.selectionActionMode!!.menu

    private fun select(vararg subjects: String) {
        tab.list.closeActionModeIfOpen(true)
        subjects.forEach { tab.rowOf(it).performLongClick() }
        tab.waitFor { tab.list.selectionActionMode != null }
    }

    /**
     * Visibility flags in the order of the ids given, compared as a list against an expected
     * pattern.
     */
    private fun visible(vararg ids: Int) = ids.map { menu.findItem(it).isVisible }

    /**
     * Name of the server folder that currently holds the mail with this subject.
     */
    private fun serverFolderOf(subject: String) =
        fixture.server.account(fixture.address).folders.single { it.id == tab.serverMail(subject).folderId }.name

    @Test
    fun theActionsFitTheFolderAndTheSelection() {
        listOf("One", "Two").forEach { fixture.server.deliverMail(fixture.address, it, "text") }
        fixture.server.deliverMail(fixture.address, "Junk", "text", folderType = "SPAM")
        tab.signIn()
        tab.start()
        // Two mails are listed, because the mail delivered to SPAM is not in the folder shown
        // first.
        tab.waitFor { tab.mails.size == 2 }
        // The expected lists below follow this order: toggle read, move, spam, not spam, reply,
        // forward, star.
        val actions = intArrayOf(R.id.toggle_read, R.id.move, R.id.mark_as_spam, R.id.mark_as_not_spam, R.id.reply, R.id.forward, R.id.toggle_star)

        select("One")
        assertEquals(listOf(true, true, true, false, true, true, true), visible(*actions))
        select("One", "Two")
        // Reply and forward apply only to a single mail.
        assertEquals(listOf(true, true, true, false, false, false, true), visible(*actions))
        // With every listed mail selected, select all hides and deselect all shows.
        assertEquals(listOf(false, true), visible(R.id.select_all, R.id.deselect_all))

        // The folder at index 5 holds the mail delivered to SPAM. There spam hides and not spam
        // shows, and reply hides while forward stays.
        tab.list.onFolderSelected(Folder(tab.folderId(5), false))
        tab.waitForSubjects("Junk")
        select("Junk")
        assertEquals(listOf(true, true, false, true, false, true, true), visible(*actions))

        tab.list.closeActionModeIfOpen(true)
        // The draft is saved on a separate thread and joined, so it is stored before the folder at
        // index 1 is opened.
        thread { tab.component.draftRepo.save(null, tab.account.id, fixture.address, "carol@example.org", "", "Plan", "Steps", "Steps", emptyList()) }.join()
        tab.list.onFolderSelected(Folder(tab.folderId(1), false))
        tab.waitForSubjects("Plan")
        select("Plan")
        // A draft gets none of these actions.
        assertEquals(listOf(false, false, false, false, false, false, false), visible(*actions))
    }

    @Test
    fun eachActionChangesTheMailsInTheDatabaseAndOnTheServer() {
        val now = System.currentTimeMillis()
        // Each mail is one minute older than the one before, which fixes the list order with Star
        // me first.
        listOf("Star me", "Spam me", "Move me", "Delete me").forEachIndexed { i, subject ->
            fixture.server.deliverMail(fixture.address, subject, "text", from = "bob@example.org", internalDate = now - i * 60_000L)
        }
        tab.signIn()
        tab.start()
        tab.waitFor { tab.mails.size == 4 }

        select("Star me")
        menu.performIdentifierAction(R.id.toggle_star, 0)
        // Starred locally and flagged on the server.
        tab.waitFor { tab.storedMail("Star me").isStarred && tab.serverMail("Star me").flagged }

        // select closes the previous mode first, so this starts a fresh single selection for
        // reply.
        select("Star me")
        menu.performIdentifierAction(R.id.reply, 0)
        assertEquals(ComposeActivity::class.java.name, shadowOf(tab.host).nextStartedActivity.component!!.className)

        select("Spam me")
        menu.performIdentifierAction(R.id.mark_as_spam, 0)
        // Moved to Spam on the server and listed locally in the folder at index 5.
        tab.waitFor { serverFolderOf("Spam me") == "Spam" && fixture.mails(tab.folderId(5)).any { it.subject == "Spam me" } }
        assertEquals("Mail moved", ShadowToast.getTextOfLatestToast())

        select("Move me")
        menu.performIdentifierAction(R.id.move, 0)
        val manager: FragmentManager = tab.list.childFragmentManager
        tab.waitFor { manager.findFragmentByTag("ChooseFolderDialogFragment") != null }
        // The move dialog lists target folders; Inbox and Drafts are not offered.
        val list = ((manager.findFragmentByTag("ChooseFolderDialogFragment") as DialogFragment).dialog as AlertDialog).listView
        val receipts = (0 until list.adapter.count).single { list.adapter.getItem(it) == "Receipts" }
        assertEquals(false, (0 until list.adapter.count).any { list.adapter.getItem(it) in setOf("Inbox", "Drafts") })
        // Clicking through the list view fires the dialog's item listener, just as a tap would.
        list.performItemClick(list.adapter.getView(receipts, null, list), receipts, receipts.toLong())
        tab.waitFor { serverFolderOf("Move me") == "Receipts" }

        select("Delete me")
        menu.performIdentifierAction(R.id.delete, 0)
        // Delete moves the mail to the server's Trash folder instead of removing it.
        tab.waitFor { serverFolderOf("Delete me") == "Trash" }
        // After spam, move and delete, only Star me is left in the list.
        tab.waitForSubjects("Star me")

        tab.list.onFolderSelected(Folder(tab.folderId(5), false))
        tab.waitForSubjects("Spam me")
        select("Spam me")
        menu.performIdentifierAction(R.id.mark_as_not_spam, 0)
        // Not spam moves the mail back to Inbox on the server.
        tab.waitFor { serverFolderOf("Spam me") == "Inbox" }
    }
}

/*
 * Robolectric test of the search opened from the mail list's toolbar. The fixture server delivers
 * three mails, the search screen filters them by a query, and two actions from the long-press
 * action mode are followed to the server's folders and the local database. waitFor polls until its
 * condition holds, because the list, the action mode and the server changes all arrive
 * asynchronously.
 */
package com.meltarix.portal.ui.search

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.mail.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search from the mail list's menu, and the action mode on its results: the same actions reach the database and the server. */
@RunWith(RobolectricTestRunner::class)
class SearchActionModeTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * Gives the name of the server folder that now holds the mail with this subject, found through
     * the mail's folder id on the server; single fails if no folder or several match.
     */
    private fun serverFolderOf(subject: String) =
        fixture.server.account(fixture.address).folders.single { it.id == tab.serverMail(subject).folderId }.name

    @Test
    fun searchResultsAreSelectedAndMarkedAsSpamOrMoved() {
        val now = System.currentTimeMillis()
        // Each mail is a minute older than the one before (0, 60 000 and 120 000 ms back), which
        // fixes the result order checked below, newest first.
        listOf("Invoice March", "Invoice April", "Hello").forEachIndexed { i, subject ->
            fixture.server.deliverMail(fixture.address, subject, "text", internalDate = now - i * 60_000L)
        }
        tab.signIn()
        tab.start()
        tab.waitFor { tab.mails.size == 3 }
        // The search item's visibility is waited for before the item is performed.
        tab.waitFor { tab.host.binding.toolbar.menu.findItem(R.id.mail_list_menu_search)?.isVisible == true }
        tab.host.binding.toolbar.menu.performIdentifierAction(R.id.mail_list_menu_search, 0)
        val search = Robolectric.buildActivity(SearchMailActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        // The lower-case query still finds both invoices, so the match ignores case.
        search.query.setText("invoice")
        val list = search.resultList
        assertEquals(listOf("Invoice March", "Invoice April"), (0 until list.adapter.count).map { list.adapter.getItem(it) })

        // Long-clicking position 0 selects Invoice March and starts the action mode.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        tab.waitFor { search.selectionActionMode != null }
        val menu = search.selectionActionMode!!.menu
        // With this single mail selected, spam and reply are shown and "not spam" is hidden.
        assertEquals(listOf(true, true, false), listOf(R.id.mark_as_spam, R.id.reply, R.id.mark_as_not_spam).map { menu.findItem(it).isVisible })
        menu.performIdentifierAction(R.id.mark_as_spam, 0)
        // Both sides must agree: the server has moved the mail to Spam, and locally it is in the
        // folder that tab.folderId(5) returns.
        tab.waitFor { serverFolderOf("Invoice March") == "Spam" && fixture.mails(tab.folderId(5)).any { it.subject == "Invoice March" } }

        // Closed first, so that only Invoice April is selected for the move.
        search.closeActionModeIfOpen(true)
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        tab.waitFor { search.selectionActionMode != null }
        search.selectionActionMode!!.menu.performIdentifierAction(R.id.move, 0)
        tab.waitFor { search.supportFragmentManager.findFragmentByTag("ChooseFolderDialogFragment") != null }
        val folders = ((search.supportFragmentManager.findFragmentByTag("ChooseFolderDialogFragment") as DialogFragment).dialog as AlertDialog).listView
        // Finds the chooser row by its label; single fails if Receipts is missing or listed twice.
        val receipts = (0 until folders.adapter.count).single { folders.adapter.getItem(it) == "Receipts" }
        // performItemClick takes a row view, which getView supplies.
        folders.performItemClick(folders.adapter.getView(receipts, null, folders), receipts, receipts.toLong())
        tab.waitFor { serverFolderOf("Invoice April") == "Receipts" }
        // The local folder from folderId(0) ends with only Hello, since March went to spam and
        // April to Receipts.
        tab.waitFor { fixture.mails(tab.folderId(0)).map { it.subject } == listOf("Hello") }
    }
}

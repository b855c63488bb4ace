/*
 * Runs the mail tab with its navigation drawer against the fixture's mail server and finds the
 * drawer's rows by their visible text. Each test signs in, starts the tab and opens the drawer
 * before looking for rows. A folder row shows the name, two spaces and the unread count, such as
 * "Inbox  1", while Trash appears without one. The private helper below is shared setup for two
 * tests that add a second account through the drawer.
 */
package com.meltarix.portal.navigationDrawer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.mailserver.MailServer

/** The mail drawer: folders with unread counts and in their order, choosing one, the list's pixels, adding an account (the settings row: SettingsTest; the lock row: PinLockTest). */
@RunWith(RobolectricTestRunner::class)
class MailDrawerTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * A getter, so every use looks the fragment up again, and it fails if that fragment is not
     * attached.
     */
    private val drawer: View
        get() = tab.host.supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG)!!.requireView()

    /**
     * The drawer opens without animation, so its rows can be read right away.
     */
    private fun openDrawer() = tab.host.binding.drawerLayout.openDrawer(tab.host.binding.navigationDrawerContainer, false)

    private fun row(text: String): View = findText(drawer, text)!!

    /**
     * A depth-first search that returns the first TextView whose whole text equals the given
     * string, or null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun drawerListsTheFoldersWithUnreadCountsAndOpensTheChosenOne() {
        fixture.server.deliverMail(fixture.address, "Hello", "unread")
        fixture.server.deliverMail(fixture.address, "Report", "unread too", folderType = "SENT")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Hello")

        openDrawer()
        // Inbox and Sent each hold one unread mail.
        tab.waitFor { tab.texts(drawer).containsAll(listOf("Inbox  1", "Sent  1", "Trash")) }
        row("Sent  1").performClick()
        tab.waitForSubjects("Report")
        // The list now shows the folder that tab.folderId gives for type 2, the row just chosen.
        assertEquals(tab.folderId(2), tab.list.currentFolder.folderId)
    }

    @Test
    fun aSubFolderStandsBelowItsParentOneLevelDeeper() {
        signInOnScreen(fixture.address, fixture.password)
        val server = fixture.server.account(fixture.address)
        // A folder created on the server under INBOX's id, with a path below Inbox.
        server.folders += MailServer.Folder(9_000L, "Travel", "", server.folder("INBOX").id).apply { path = "Inbox/Travel" }
        tab.start()

        openDrawer()
        tab.waitFor { "Travel" in tab.texts(drawer) }
        val folders = row("Inbox").parent as ViewGroup
        val names = (0 until folders.childCount).map { (folders.getChildAt(it) as TextView).text.toString() }
        // Travel follows Receipts, its sibling under Inbox, and both come before the other
        // top-level folders.
        assertEquals(listOf("Inbox", "Receipts", "Travel", "Trash", "Spam", "Sent", "Drafts", "Outbox"), names)
        assertTrue(row("Travel").paddingLeft > row("Inbox").paddingLeft)
        assertEquals(row("Receipts").paddingLeft, row("Travel").paddingLeft)
    }

    @Test
    fun theListPixelsNameTheFolderShown() = TrackingEndpoint.start().use { tracking ->
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), null, tracking.baseUrl)
        fixture.server.deliverMail(fixture.address, "Report", "sent", folderType = "SENT")
        signInOnScreen(fixture.address, fixture.password)
        tab.start()
        // The first mail list pixel labels the folder shown after sign-in as inbox.
        assertEquals("foldername=inbox", tracking.awaitPixel({ it.parameters["section"] == "MAILLIST_FIRST" }, 5000)!!.parameters["label"])

        openDrawer()
        tab.waitFor { "Sent  1" in tab.texts(drawer) }
        row("Sent  1").performClick()
        tracking.awaitPixel({ it.parameters["label"] == "foldername=sent" }, 5000)!!
        // No pixel sent in this run carries an unknown folder label.
        assertTrue(tracking.pixels.none { it.parameters["label"].orEmpty().contains("unknown") })
    }

    /** Signs in on the sign-in screen and adds Ben through the drawer's row and the wizard: the host shows Ben's inbox. */
    private fun signInAndAddBen(benSentAt: Long = System.currentTimeMillis()) {
        signInOnScreen(fixture.address, fixture.password)
        fixture.server.createAccount("ben@example.org", "pw")
        fixture.server.deliverMail("ben@example.org", "Hello Ben", "hi", internalDate = benSentAt)
        tab.start()
        openDrawer()
        tab.waitFor { tab.texts(drawer).containsAll(listOf(fixture.address, "Add an account")) }
        assertFalse("All accounts" in tab.texts(drawer))

        row("Add an account").performClick()
        // The click starts the sign-in activity, and signing in there returns the new account.
        val ben = signInOnScreen("ben@example.org", "pw", shadowOf(tab.host).nextStartedActivity)
        // the wizard ends in the host on the new account
        tab.start(LoginModule.loginModuleAdapter.getHostActivityIntent(ben.uuid))
        tab.waitForSubjects("Hello Ben")
        openDrawer()
    }

    @Test
    fun theAccountListEndsWithAddAnAccountWhichSignsInAnotherAccount() {
        signInAndAddBen()
        tab.waitFor { tab.texts(drawer).containsAll(listOf(fixture.address, "ben@example.org", "Add an account")) }
    }

    @Test
    fun allAccountsShowsTheInboxesOfBothInOneListAndItsRefreshBringsNewMailsOfBoth() {
        val now = System.currentTimeMillis()
        // The first account's mail is two hours old and the second's one hour old, so the second
        // account's mail comes first in the joined list.
        fixture.server.deliverMail(fixture.address, "Hello Ann", "hi", internalDate = now - 2 * HOUR)
        signInAndAddBen(now - HOUR)
        tab.waitFor { "All accounts" in tab.texts(drawer) }
        row("All accounts").performClick()
        tab.waitForSubjects("Hello Ben", "Hello Ann")
        openDrawer()
        // The all-accounts inbox row counts the unread mails of both accounts, and no Sent row is
        // listed in this view.
        tab.waitFor { "Inbox  2" in tab.texts(drawer) }
        assertFalse("Sent" in tab.texts(drawer))

        // The new mails are one millisecond apart, which fixes their order. The pull to refresh
        // must bring the mails of both accounts and raise the count to 4.
        fixture.server.deliverMail(fixture.address, "News for Ann", "new", internalDate = now)
        fixture.server.deliverMail("ben@example.org", "News for Ben", "new", internalDate = now + 1)
        val swipeRefresh = tab.pullToRefresh()
        tab.waitForSubjects("News for Ben", "News for Ann", "Hello Ben", "Hello Ann")
        tab.waitFor { !swipeRefresh.isRefreshing }
        tab.waitFor { "Inbox  4" in tab.texts(drawer) }

        // choosing an account again shows its own mails and folders
        row("ben@example.org").performClick()
        tab.waitForSubjects("News for Ben", "Hello Ben")
        openDrawer()
        tab.waitFor { "Sent" in tab.texts(drawer) }
    }

    private companion object {
        /**
         * One hour in milliseconds.
         */
        const val HOUR = 3_600_000L
    }
}

/*
 * Drives the mail operation queue through the screens of a signed-in mail tab. Pull to refresh
 * lists the folders. The empty button hides a folder's mails at once and shows them again when the
 * server refuses. A star set while the server is unreachable is retried through WorkManager. The
 * server is made unreachable by pointing its URL at the port of a ServerSocket that has just been
 * closed. The serverAccount getter reads the fake server's account on every use.
 */
package com.meltarix.portal.queue

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.network.MailServerSetting
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.mailserver.MailServer
import java.net.ServerSocket

/** The mail module's operation queue: the folder list on refresh, an empty (hidden at once, refused), and a retry once the server answers. */
@RunWith(RobolectricTestRunner::class)
class MailOperationQueueTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private val context = RuntimeEnvironment.getApplication()
    private val serverAccount get() = fixture.server.account(fixture.address)

    private fun addServerFolder(name: String) {
        // Each added folder gets 9,000 plus the number of folders before it, so two adds onto n
        // folders give ids 9,000+n and 9,001+n.
        serverAccount.folders += MailServer.Folder(9_000L + serverAccount.folders.size, name, "", null)
    }

    private fun pullToRefresh() {
        val swipeRefresh = tab.list.requireView().findViewById<SwipeRefreshLayout>(R.id.mail_list_swipe_refresh)
        // Reads SwipeRefreshLayout's private listener by reflection and calls it, as a finished
        // swipe would. This depends on the field name inside the library.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun aFolderAddedOnTheServerShowsInTheDrawerAfterPullToRefresh() {
        tab.signIn()
        tab.start()
        addServerFolder("Projects")
        pullToRefresh()

        // Opens the drawer with no animation before reading the drawer fragment's view.
        tab.host.binding.drawerLayout.openDrawer(tab.host.binding.navigationDrawerContainer, false)
        val drawer = tab.host.supportFragmentManager.findFragmentByTag(NavigationDrawerFragment.TAG)!!.requireView()
        tab.waitFor { "Projects" in tab.texts(drawer) }
    }

    @Test
    fun aRefusedEmptyShowsTheMailsAgain() {
        fixture.server.deliverMail(fixture.address, "Old stuff", "kept", folderType = "TRASH")
        tab.signIn()
        // a folder new to the device: the folder list that opening the trash queues has run once it is stored
        addServerFolder("Projects")
        // Opens the tab directly on folderIntent(3), where the mail delivered to the server's
        // trash is expected to show.
        tab.start(tab.folderIntent(3))
        tab.waitFor { tab.component.folderDao.getAllByAccountSorted(tab.account.uuid).any { it.name == "Projects" } }
        tab.waitForSubjects("Old stuff")
        // With the server's trash folder gone, the empty request the button sends is refused.
        serverAccount.folders.removeAll { it.type == "TRASH" }

        tab.recycler.findViewById<View>(R.id.empty_folder_button).performClick()
        // Waits for both the DELETE request and the mails becoming unhidden again, because hiding
        // happens before the request is sent.
        tab.waitFor { fixture.server.requests().any { it.startsWith("DELETE /Folder/") } && fixture.mails(tab.folderId(3)).all { it.isHidden == 0 } }
        tab.waitForSubjects("Old stuff")
        assertEquals(1, fixture.mails(tab.folderId(3)).size)
        // The refusal is also shown to the user as this message.
        tab.waitFor { "Emptying the folder failed. The mail server refused it. Please try again later." in tab.texts(tab.host.window.decorView) }
    }

    @Test
    fun anEmptiedFolderLooksEmptyAtOnceWhileTheServerCannotBeReached() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        fixture.server.deliverMail(fixture.address, "Old stuff", "kept", folderType = "TRASH")
        tab.signIn()
        tab.start(tab.folderIntent(3))
        tab.waitForSubjects("Old stuff")
        // ServerSocket(0) takes a free port and use closes it before the URL is set, so nothing
        // listens at that address.
        MailServerSetting.setBaseUrl(context, ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" })

        tab.recycler.findViewById<View>(R.id.empty_folder_button).performClick()
        // No subjects are shown, while the stored mail still exists, hidden, as the next line
        // counts.
        tab.waitForSubjects()
        assertEquals(1, fixture.mails(tab.folderId(3)).size)
    }

    @Test
    fun anOperationQueuedWhileTheServerCannotBeReachedRunsOnceItCan() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        fixture.server.deliverMail(fixture.address, "Plain", "text")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Plain")
        MailServerSetting.setBaseUrl(context, ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" })

        // The star click queues an operation that cannot reach the server.
        tab.rowOf("Plain").findViewById<View>(R.id.mail_list_star).performClick()
        val workManager = WorkManager.getInstance(context)
        // A local function, so every call queries WorkManager again and sees retries enqueued
        // since the last call.
        fun retries() = workManager.getWorkInfosForUniqueWork("operation_queue_retry.mail_operation_store").get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        tab.waitFor { retries().isNotEmpty() }
        // The star has not reached the server yet.
        assertFalse(tab.serverMail("Plain").flagged)

        MailServerSetting.setBaseUrl(context, fixture.server.url)
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        tab.waitFor {
            // On every round of the wait, marks each enqueued retry as ready, until the server
            // shows the star.
            retries().forEach { driver.setAllConstraintsMet(it.id); driver.setInitialDelayMet(it.id) }
            tab.serverMail("Plain").flagged
        }
    }
}

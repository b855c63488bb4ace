/*
 * Opens folder management from the mail list's toolbar menu and checks its level-by-level list,
 * creating and renaming a subfolder through the name dialog, the resulting folders on the server,
 * and the host refreshing its list after the screen returns. A folder row is a TextView whose text
 * is the name, a newline and the subfolder count; on a deeper level the first text is a heading
 * with the name, a colon and the count. The row and text checks rely on these formats. screen must
 * be assigned before any helper that reads it is called.
 */
package com.meltarix.portal.ui.foldermanagement

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.mail.R
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The folder screen from the mail list's menu: the folders level by level, a new folder on a level, a renamed folder. */
@RunWith(RobolectricTestRunner::class)
class FolderManagementTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    private lateinit var screen: FolderManagementActivity

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Texts of the whole screen in view order, so take(2) reads the heading and the first row.
     */
    private fun texts() = tab.texts(screen.window.decorView)

    /**
     * Requires the name to be followed by a newline, so "Inbox" matches the row but not a heading
     * such as "Inbox: 1 subfolder".
     */
    private fun row(name: String) = views(screen.window.decorView).filterIsInstance<TextView>().single { it.text.startsWith("$name\n") }

    /** Taps [button] and enters [name] in the name dialog. */
    private fun enterName(button: Button, name: String) {
        button.performClick()
        // The dialog fragment is added asynchronously, so the test waits for its tag before
        // reading the dialog.
        tab.waitFor { screen.supportFragmentManager.findFragmentByTag(EditFolderNameFragment.TAG) != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag(EditFolderNameFragment.TAG) as EditFolderNameFragment).dialog as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(name)
        // The positive button submits the name exactly as it was typed, spaces included.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun serverFolders() = fixture.server.account(fixture.address).folders

    @Test
    fun theFoldersShowLevelByLevelAndANewOrRenamedFolderReachesTheServer() {
        tab.signIn()
        tab.start()
        tab.waitFor { tab.host.binding.toolbar.menu.findItem(R.id.mail_list_menu_folders) != null }
        tab.host.binding.toolbar.menu.performIdentifierAction(R.id.mail_list_menu_folders, 0)
        val started = shadowOf(tab.host).nextStartedActivity
        screen = Robolectric.buildActivity(FolderManagementActivity::class.java, started).setup().get()
        // At the top level Inbox shows its one subfolder, and Receipts, being that subfolder, is
        // not listed.
        tab.waitFor { "Inbox\n1 subfolder" in texts() && "Sent\n0 subfolders" in texts() && "Receipts\n0 subfolders" !in texts() }

        row("Inbox").performClick()
        tab.waitFor { texts().take(2) == listOf("Inbox: 1 subfolder", "Receipts\n0 subfolders") }
        val create = views(screen.window.decorView).filterIsInstance<Button>().single { it.text == screen.getString(R.string.folder_management_create_folder) }
        // A name made only of spaces is refused with a toast; the count of 2 after Projects shows
        // nothing was created.
        enterName(create, "   ")
        tab.waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.folder_management_name_empty) }
        enterName(create, "Projects")
        tab.waitFor { "Projects\n0 subfolders" in texts() && "Inbox: 2 subfolders" in texts() }
        val inbox = serverFolders().single { it.type == "INBOX" }
        // The new folder sits under the server's INBOX folder, which is the level the screen was
        // showing.
        assertEquals(inbox.id, serverFolders().single { it.name == "Projects" }.parentId)

        // The rename button is the second child of the row's parent, next to the row's text.
        enterName((row("Receipts").parent as ViewGroup).getChildAt(1) as Button, "Bills")
        tab.waitFor { "Bills\n0 subfolders" in texts() && "Receipts\n0 subfolders" !in texts() }
        // Renaming keeps the folder under the inbox, which now holds exactly Bills and Projects.
        assertEquals(listOf("Bills", "Projects"), serverFolders().filter { it.parentId == inbox.id }.map { it.name }.sorted())

        screen.onBackPressedDispatcher.onBackPressed()
        // Back on a sublevel returns to the top level, where Inbox shows the new count, instead of
        // closing the screen.
        tab.waitFor { texts().take(2) == listOf("Folders", "Inbox\n2 subfolders") }
        // back on the list, it is refreshed
        shadowOf(tab.host).receiveResult(started, Activity.RESULT_CANCELED, null)
        // Even a cancelled result delivered to the host sets the shared flag that makes the mail
        // list refresh.
        tab.waitFor { ViewModelProvider(tab.host)[FragmentsSharedViewModel::class.java].isRefreshMailList.value == true }
    }
}

/*
 * Drives the file actions of the storage tab through a host activity against the storage server:
 * trashing selected files, deleting from the trash and emptying it, copy and move, download,
 * rename, creating a folder, and the delayed progress dialog. Each test puts files on the server
 * first and selects rows through their icons. It then triggers menu items directly on the explorer
 * fragment and waits until both the shown texts and the server state match. Every wait goes
 * through waitFor, which idles the main looper between polls while network calls run on other
 * threads.
 */
package com.meltarix.portal.android.onlinestorage

import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.clickRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.selectRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.DelayedProgressDialogStarter
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.ui.HostActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.onlinestorage.OnlineStorageServer

/** The actions on the files of the storage tab: trash, selection, names, the add sheet and the progress dialog. */
@RunWith(RobolectricTestRunner::class)
class StorageActionsTest {
    /**
     * A new setup per test gives each test its own server and a fresh sign-in.
     */
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    /**
     * single() fails the test if the host holds no storage section or more than one.
     */
    private fun section(activity: HostActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single()

    /**
     * The cast throws if the section's active fragment is not an explorer.
     */
    private fun explorer(activity: HostActivity) = section(activity).currentActiveFragment as ExplorerFragment

    /**
     * Waits until the newest dialog is showing and returns it as an AlertDialog. Called again
     * after a click, it returns the same dialog as long as no newer one has opened.
     */
    private fun dialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun selectedFilesGoToTheTrashWhichIsEmptiedAfterConfirmationOrDeletedItemByItem() {
        listOf("a.txt", "b.txt", "c.txt").forEach { setup.server.putFile(setup.login, it, it.toByteArray(), "text/plain") }
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "c.txt" in texts(root) }
            selectRow(root, "a.txt")
            selectRow(root, "b.txt")
            // onMenuItemClick returns a Boolean, and waitFor repeats the click until it returns
            // true, so the action is taken once the explorer accepts it.
            waitFor { explorer(activity).onMenuItemClick(RoboMenuItem(R.id.action_move_to_trash)) }
            waitFor { "Moved to trash" in texts(root) && "a.txt" !in texts(root) && "b.txt" !in texts(root) }
            // Both files must now lie in the server's TRASH folder, not merely vanish from the
            // list.
            assertEquals(listOf("a.txt", "b.txt"), listOf("a.txt", "b.txt").filter { setup.server.find(setup.login, it, "TRASH") != null })

            // Index 1 of the section lists the trash, where the two trashed files show.
            section(activity).switchFragment(1)
            waitFor { texts(root).containsAll(listOf("a.txt", "b.txt")) }
            selectRow(root, "a.txt")
            // Deleting from the trash removes the item from the server too, while the other
            // trashed file stays.
            explorer(activity).onMenuItemClick(RoboMenuItem(R.id.action_delete))
            waitFor { "a.txt" !in texts(root) && "b.txt" in texts(root) }
            assertNull(setup.server.find(setup.login, "a.txt", "TRASH"))

            // the server cannot empty the trash at first: an error shows, and a later confirmation still empties it
            val unavailable = AtomicBoolean(true)
            // Replaces the handler for deleting a folder's children. While the flag is set it
            // throws a 503 error; afterwards it removes every child of the trash from the
            // account's nodes.
            setup.server.route("DELETE", "resources/*/children") { r ->
                if (unavailable.get()) throw OnlineStorageServer.HttpError(503, "unavailable")
                r.account.children(OnlineStorageServer.TRASH).forEach { r.account.nodes.remove(it.id) }
                null
            }
            explorer(activity).onOptionsItemSelected(RoboMenuItem(R.id.menu_empty_trash))
            // Accepts the confirmation question for emptying the trash.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { "Something went wrong. Please try again." in texts(root) }
            // After the failed request, the file is still in the server's trash.
            assertTrue(setup.server.find(setup.login, "b.txt", "TRASH") != null)
            unavailable.set(false)
            explorer(activity).onOptionsItemSelected(RoboMenuItem(R.id.menu_empty_trash))
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // With the flag cleared, the same two steps succeed and the empty-trash text shows.
            waitFor { "The trash is empty" in texts(root) }
            assertNull(setup.server.find(setup.login, "b.txt", "TRASH"))
        }
    }

    @Test
    fun selectedFilesAreOfferedForCopyMoveAndDownload() {
        setup.server.putFile(setup.login, "x.txt", "content".toByteArray(), "text/plain")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "x.txt" in texts(root) }
            selectRow(root, "x.txt")
            // Copy and move both start the target-operation activity; only the operation extra
            // tells them apart, so each pair checks that extra.
            listOf(R.id.action_copy to TargetOperationActivity.OPERATION_COPY, R.id.action_move to TargetOperationActivity.OPERATION_MOVE).forEach { (action, operation) ->
                explorer(activity).onMenuItemClick(RoboMenuItem(action))
                // Polls until a start is recorded, then takes it off the queue so the next pass
                // sees only its own start.
                waitFor { shadowOf(activity).peekNextStartedActivity() != null }
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(TargetOperationActivity::class.java.name, intent.component!!.className)
                assertEquals(operation, intent.getStringExtra(TargetOperationActivity.EXTRA_OPERATION))
            }
            explorer(activity).onMenuItemClick(RoboMenuItem(R.id.action_download))
            // The download lands under a Storage folder in the public downloads directory. The
            // test waits until the file exists and holds the server's content.
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Storage/x.txt")
            waitFor { file.exists() && file.readText() == "content" }
        }
    }

    @Test
    fun renameKeepsTheExtensionAndRefusesABlankName() {
        // The file's bytes are zeros; only its name matters in this test.
        setup.server.putFile(setup.login, "report.pdf", ByteArray(3), "application/pdf")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "report.pdf" in texts(root) }
            selectRow(root, "report.pdf")
            explorer(activity).onMenuItemClick(RoboMenuItem(R.id.action_rename))
            val blank = dialog().findViewById<EditText>(R.id.foldername_textfield)!!
            // The rename field offers the name without its extension, so report.pdf shows as
            // report.
            assertEquals("report", blank.text.toString())
            blank.setText("   ")
            // A name of spaces only counts as blank: an error text shows, and the file keeps its
            // name on the server.
            dialog().findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            waitFor { "Please enter a name" in texts(root) }
            assertTrue(setup.server.find(setup.login, "report.pdf") != null)

            explorer(activity).onMenuItemClick(RoboMenuItem(R.id.action_rename))
            val field = dialog().findViewById<EditText>(R.id.foldername_textfield)!!
            field.setText("final")
            dialog().findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            // The extension is put back, so final becomes final.pdf.
            waitFor { "final.pdf" in texts(root) }
            assertTrue(setup.server.find(setup.login, "final.pdf") != null)
        }
    }

    @Test
    fun addSheetCreatesAFolderRefusingAnEmptyName() {
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            // A new account starts with an empty root, so the empty-panel text shows that the list
            // has loaded.
            waitFor { "This folder is empty" in texts(root) }
            newFolder(activity)
            // Confirming while the field is still untouched must be refused as an empty name.
            dialog().findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            waitFor { "Please enter a name" in texts(root) }
            newFolder(activity)
            dialog().findViewById<EditText>(R.id.foldername_textfield)!!.setText("Holidays")
            dialog().findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            waitFor { "Holidays" in texts(root) }
            // The new node must be a folder on the server, not just a row in the list.
            assertTrue(setup.server.find(setup.login, "Holidays")!!.folder)
        }
    }

    /**
     * Opens the add sheet from the add button and taps its new-folder entry. The sheet is a child
     * of the section, looked up by its tag once it has been added.
     */
    private fun newFolder(activity: HostActivity) {
        activity.findViewById<View>(R.id.smartdrive_add_button).performClick()
        waitFor { section(activity).childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) != null }
        val sheet = section(activity).childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) as DialogFragment
        sheet.dialog!!.findViewById<View>(R.id.menu_new_folder).performClick()
    }

    @Test
    fun progressDialogShowsOnlyWhenTheOperationOutlastsTheDelay() {
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            // Two starters share one fragment manager: the first is cancelled at once, and the
            // second is left to run.
            val quick = DelayedProgressDialogStarter(activity.supportFragmentManager)
            quick.showDelayed(activity.resources)
            quick.cancel()
            val slow = DelayedProgressDialogStarter(activity.supportFragmentManager)
            slow.showDelayed(activity.resources)
            // Right after starting, no progress dialog has been added yet.
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag(TAG))
            // Once its delay passes, the second starter adds its dialog.
            waitFor { activity.supportFragmentManager.findFragmentByTag(TAG) != null }
            // Waits a further 1200 ms and idles. Then exactly one fragment may carry the tag,
            // which shows that the cancelled starter added none.
            Thread.sleep(1200)
            ShadowLooper.idleMainLooper()
            assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == TAG })
        }
    }

    private companion object {
        /**
         * The progress dialog is looked up under its class's canonical name as its tag.
         */
        val TAG: String = com.meltarix.portal.android.onlinestorage.fragment.IndeterminateProgressDialogFragment::class.java.canonicalName!!
    }
}

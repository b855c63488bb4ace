/*
 * Drives the target-picker activity under Robolectric against the storage server fake kept by
 * StorageTestSetup, and covers copy, move, sharing from other apps, picking a file and the
 * no-account state. Each test puts files on the server, builds the activity from an intent and
 * polls the view texts until rows appear. It then clicks through the screen and checks both the
 * activity result and what the server holds afterwards. The setup is built lazily, so a test can
 * change withStorage before anything reads it. The @After hook stops that same server after every
 * test.
 */
package com.meltarix.portal.android.onlinestorage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.clickRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The target picker: copy and move to a folder, content shared from other apps, and picking a file. */
@RunWith(RobolectricTestRunner::class)
class TargetOperationTest {
    /**
     * Read only when setup is first built, so a test must set it before its first use of setup.
     */
    private var withStorage = true
    /**
     * The lazy delegate is what lets a test's withStorage assignment take effect.
     */
    private val setup by lazy { StorageTestSetup(withStorage = withStorage) }

    @After
    fun stop() = setup.server.stop()

    /**
     * Finds the server entry for path to get its id, then loads that resource through the selected
     * account's communicator, so the intents carry resources as the app sees them. The !! fail at
     * once when no account is selected or the path is missing.
     */
    private fun resource(path: String) = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount!!
        .smartDriveCommunicator.getResource(setup.server.find(setup.login, path)!!.id)

    /**
     * Polls until the newest dialog is showing and returns it, so each call also finds a dialog
     * shown again by a recreated activity.
     */
    private fun dialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * setup() creates, starts and resumes the activity. The steps get the activity and its decor
     * view, and use closes the controller afterwards, even when an assertion throws.
     */
    private fun run(intent: Intent, steps: (Activity, View) -> Unit) =
        Robolectric.buildActivity(TargetOperationActivity::class.java, intent).setup().use { controller ->
            steps(controller.get(), controller.get().window.decorView)
        }

    @Test
    fun copiesIntoAFolderThatTheUserWalksToAndCreatesAFolderOnTheWay() {
        setup.server.putFile(setup.login, "doc.txt", "doc".toByteArray(), "text/plain")
        // The file inside Target makes the folder exist on the server and gives a row to wait for
        // once the folder is opened.
        setup.server.putFile(setup.login, "Target/old.txt", ByteArray(1))
        run(TargetOperationActivity.getCopyIntent(setup.context, listOf(resource("doc.txt")), "ROOT", false)) { activity, root ->
            waitFor { "Target" in texts(root) }
            clickRow(root, "Target")
            // Waiting for both the child row and the "/Target" path text confirms the list is
            // inside the folder before the create button is pressed.
            waitFor { "old.txt" in texts(root) && "/Target" in texts(root) }
            root.findViewById<View>(R.id.btnCreateFolder).performClick()
            // dialog() is looked up again for each field, which waits until the folder-name dialog
            // is showing.
            dialog().findViewById<EditText>(R.id.foldername_textfield)!!.setText("Sub")
            dialog().findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            waitFor { "Sub" in texts(root) }

            // Insert copies into the folder being shown, which is Target; the new Sub folder is
            // only listed, never entered.
            root.findViewById<View>(R.id.insertButton).performClick()
            waitFor { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("doc", String(setup.server.find(setup.login, "Target/doc.txt")!!.content))
            // A copy leaves the source at the root, unlike the move test below.
            assertTrue(setup.server.find(setup.login, "doc.txt") != null && setup.server.find(setup.login, "Target/Sub")!!.folder)
        }
    }

    @Test
    fun aMoveWithANameConflictAsksAndKeepsBoth() {
        setup.server.putFile(setup.login, "doc.txt", "new".toByteArray(), "text/plain")
        setup.server.putFile(setup.login, "Target/doc.txt", "old".toByteArray(), "text/plain")
        Robolectric.buildActivity(TargetOperationActivity::class.java, TargetOperationActivity.getMoveIntent(setup.context, listOf(resource("doc.txt")), "ROOT")).setup().use { controller ->
            val root = controller.get().window.decorView
            waitFor { "Target" in texts(root) }
            clickRow(root, "Target")
            waitFor { "doc.txt" in texts(root) }
            root.findViewById<View>(R.id.insertButton).performClick()
            // Waits for the name-conflict question before the activity is recreated.
            dialog()
            // rotated while it asks: one question stays, and its answer goes on with the move
            controller.recreate()
            // Idling the main looper lets the recreated activity show its dialog again before the
            // showing dialogs are counted.
            shadowOf(Looper.getMainLooper()).idle()
            // Exactly one showing dialog, the latest one, proves the question is not doubled after
            // recreation.
            assertEquals(listOf(dialog()), ShadowDialog.getShownDialogs().filter { it.isShowing })
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // After recreate, controller.get() returns the new activity instance, and that is the
            // one expected to finish.
            val activity = controller.get()
            waitFor { activity.isFinishing }
            val target = setup.server.find(setup.login, "Target")!!.id
            // The result carries the target folder's server id under EXTRA_MOVE_TARGET.
            assertEquals(target, shadowOf(activity).resultIntent.getStringExtra("EXTRA_MOVE_TARGET"))
            // Keeping both stores the moved file as "doc (1).txt", with the suffix before the
            // extension, and removes it from the root.
            assertEquals("new", String(setup.server.find(setup.login, "Target/doc (1).txt")!!.content))
            assertEquals(null, setup.server.find(setup.login, "doc.txt"))
        }
    }

    @Test
    fun filesAndTextSharedByOtherAppsAreUploadedToTheChosenFolder() {
        // The shared file sits in the app's cache dir and is handed over as a file Uri in
        // EXTRA_STREAM.
        val shared = File(setup.context.cacheDir, "holiday.txt").apply { writeText("sunny") }
        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
        run(send) { activity, root ->
            waitFor { "This folder is empty" in texts(root) }
            root.findViewById<View>(R.id.insertButton).performClick()
            waitFor { activity.isFinishing }
            assertEquals("sunny", String(setup.server.find(setup.login, "holiday.txt")!!.content))
        }
        // The second run reuses the same server, so holiday.txt from the first run is what marks
        // the list as loaded.
        run(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "remember the milk")) { activity, root ->
            waitFor { "holiday.txt" in texts(root) }
            root.findViewById<View>(R.id.insertButton).performClick()
            waitFor { activity.isFinishing }
            // Only the "Shared text " prefix of the text file's name is relied on, so the file is
            // found by listing the root children; single fails on zero or several matches.
            val textFile = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount!!
                .smartDriveCommunicator.getChildren("ROOT").single { it.name.startsWith("Shared text ") }
            assertEquals("remember the milk", String(setup.server.find(setup.login, textFile.name)!!.content))
        }
    }

    @Test
    fun getContentModeReturnsThePickedFile() {
        setup.server.putFile(setup.login, "pick.txt", "picked".toByteArray(), "text/plain")
        run(Intent(Intent.ACTION_GET_CONTENT).setType("*/*")) { activity, root ->
            waitFor { "pick.txt" in texts(root) }
            // In this mode the insert button is hidden, and clicking a file row ends the pick.
            assertEquals(View.GONE, root.findViewById<View>(R.id.insertButton).visibility)
            clickRow(root, "pick.txt")
            waitFor { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            // The returned Uri is read back through the content resolver to check that it yields
            // the picked file's bytes.
            assertEquals("picked", activity.contentResolver.openInputStream(shadowOf(activity).resultIntent.data!!)!!.reader().readText())
        }
    }

    @Test
    fun withoutAStorageAccountTheLoginStateShows() {
        withStorage = false
        // This first touch of setup builds it without a storage account, and the server is stopped
        // before the activity starts.
        setup.server.stop()
        run(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "text")) { _, root ->
            waitFor { "No storage account" in texts(root) }
            // With no account the insert button stays disabled.
            assertFalse(root.findViewById<View>(R.id.insertButton).isEnabled)
        }
    }
}

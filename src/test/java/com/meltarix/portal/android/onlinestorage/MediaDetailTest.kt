/*
 * Drives one photo through its detail screen from start to finish. Files and media info are put on
 * the server, and the photo is opened from the storage tab's section at index 3. The intent that
 * tap starts is then built as its own MediaBrowserActivity. The test edits the description, the
 * name and the folder, then opens the place, checking each change on the server or in the shown
 * texts. The order matters because the final result must carry all three edits at once: name
 * dog.jpg, parent Archive and description Our cat.
 */
package com.meltarix.portal.android.onlinestorage

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.clickRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.ui.HostActivity
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The details of a photo opened from the photos section: description, date, device, file, folder, link and place. */
@RunWith(RobolectricTestRunner::class)
class MediaDetailTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own setup, and stop shuts that
     * setup's server after each test.
     */
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    /** The row of the details that has [label]. */
    private fun aspect(root: View, label: String): View {
        val rows = root.findViewById<ViewGroup>(R.id.ctrAspects)
        // Scans the direct children of ctrAspects and matches the aspect_title text exactly. first
        // throws NoSuchElementException when no row has the label, so a changed label fails the
        // test here.
        return (0 until rows.childCount).map(rows::getChildAt).first { it.findViewById<TextView>(R.id.aspect_title).text.toString() == label }
    }

    @Test
    fun aPhotoShowsItsDetailsTakesADescriptionIsRenamedAndMovedAndShowsItsPlace() {
        // The id is kept for setMediaInfo and for the later move, which works by id.
        val id = setup.server.putFile(setup.login, "Pics/cat.jpg", ByteArray(2048), "image/jpeg")
        // After this put, find on Archive succeeds later, which makes that folder the move target.
        setup.server.putFile(setup.login, "Archive/old.txt", ByteArray(1))
        // June 1 2021, 12:00 in the default time zone; only the year is checked on screen, so the
        // exact date format does not matter.
        val taken = Calendar.getInstance().apply { set(2021, Calendar.JUNE, 1, 12, 0) }.timeInMillis
        // The coordinates appear on screen with five decimals (48.13720, 11.57560) and in the geo
        // Uri as given (48.1372,11.5756).
        setup.server.setMediaInfo(setup.login, id, taken, "Pixel 7", 48.1372, 11.5756)
        // Registers an activity for ACTION_VIEW with the geo scheme in the shadow package manager,
        // so a geo intent resolves to an installed app when the Place row is tapped.
        val maps = ComponentName("org.example.maps", "org.example.maps.MapActivity")
        shadowOf(setup.context.packageManager).run {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
        }
        // Robolectric does not launch activities that are started, so this block only returns the
        // intent the host asked to start for result; that intent is built as its own activity
        // below.
        val opened = Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val host = controller.get()
            // Switches the single SmartDriveFragment to index 3, the section the photo is opened
            // from; single throws if there is not exactly one such fragment.
            host.supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single().switchFragment(3)
            waitFor { "cat.jpg" in texts(host.window.decorView) }
            clickRow(host.window.decorView, "cat.jpg")
            shadowOf(host).nextStartedActivityForResult.intent
        }
        // The tap on cat.jpg must target MediaBrowserActivity by component; an intent without one
        // fails on the !! here.
        assertEquals(MediaBrowserActivity::class.java.name, opened.component!!.className)

        Robolectric.buildActivity(MediaBrowserActivity::class.java, opened).setup().use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            // Device, folder, the unshared link state and the place all come from the server data
            // set above.
            waitFor { texts(root).containsAll(listOf("Pixel 7", "Pics", "Not shared", "48.13720, 11.57560")) }
            assertTrue(texts(root).any { it.contains("2021") })

            // Only text is set and no save is tapped: the waitFor on the server's description
            // requires typing alone to store it.
            root.findViewById<EditText>(R.id.resource_description).setText("Our cat")
            waitFor { setup.server.find(setup.login, "Pics/cat.jpg")?.description == "Our cat" }

            // The File row opens the name dialog; typing dog without an extension must come back
            // as dog.jpg, so the extension is kept.
            aspect(root, "File").performClick()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).run {
                findViewById<EditText>(R.id.foldername_textfield)!!.setText("dog")
                findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
            }
            waitFor { texts(root).any { it.startsWith("dog.jpg") } }

            aspect(root, "Folder").performClick()
            // The Folder row starts TargetOperationActivity for result with the move operation;
            // that activity is never run here.
            val move = shadowOf(activity).nextStartedActivityForResult
            assertEquals(TargetOperationActivity.OPERATION_MOVE, move.intent.getStringExtra(TargetOperationActivity.EXTRA_OPERATION))
            val archive = setup.server.find(setup.login, "Archive")!!.id
            // Because TargetOperationActivity does not run, the test moves the file on the server
            // itself through the selected account's communicator. It then hands the screen
            // RESULT_OK with EXTRA_MOVE_TARGET, after which the folder row has to show Archive.
            ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount!!.smartDriveCommunicator.move(id, archive, null)
            shadowOf(activity).receiveResult(move.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_MOVE_TARGET", archive))
            waitFor { "Archive" in texts(root) }

            aspect(root, "Place").performClick()
            // The geo Uri carries the raw coordinates both in its path and in its q query.
            assertEquals("geo:48.1372,11.5756?q=48.1372,11.5756", shadowOf(activity).nextStartedActivity.data.toString())

            @Suppress("DEPRECATION")
            val result = shadowOf(activity).resultIntent.getParcelableExtra<Resource>("resultingResource")!!
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals(listOf("dog.jpg", archive, "Our cat"), listOf(result.name, result.parentResourceId, result.description))
        }
    }
}

/*
 * Tests the share sheet SharingPickerActivity for the file Photos/pic.png. sheet reads the
 * resource through the selected account's communicator and starts the activity with it as the
 * resource extra. Once the single DialogFragment shows a link beginning with http, it hands
 * controller and dialog view to the test. installApp registers a device app for ACTION_SEND with
 * one MIME type, so apps lists exactly one entry. The tests check what reaches that app: the link
 * as text, or from tab 0 the file's bytes as a stream.
 */
package com.meltarix.portal.android.onlinestorage

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The share sheet of a file: its link (made, copied, set up, sent to an app) and the file itself sent to an app. */
@RunWith(RobolectricTestRunner::class)
class SharingPickerTest {
    private val setup = StorageTestSetup()
    /**
     * Uploaded as image/png; the file test compares the streamed copy against these bytes.
     */
    private val content = "not really a picture".toByteArray()

    init {
        setup.server.putFile(setup.login, "Photos/pic.png", content, "image/png")
    }

    @After
    fun stop() = setup.server.stop()

    /** An app of the device that takes what is sent as [mimeType]. */
    private fun installApp(component: ComponentName, mimeType: String) = shadowOf(setup.context.packageManager).run {
        addActivityIfNotPresent(component)
        addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND).apply { addDataType(mimeType) })
    }

    private fun sheet(steps: (ActivityController<SharingPickerActivity>, View) -> Unit) {
        // The sheet needs the resource object in its intent, so it is read from the server through
        // the selected account before the activity is built.
        val resource = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount!!
            .smartDriveCommunicator.getResource(setup.server.find(setup.login, "Photos/pic.png")!!.id)
        val intent = Intent(setup.context, SharingPickerActivity::class.java).putExtra("resource", resource)
        Robolectric.buildActivity(SharingPickerActivity::class.java, intent).setup().use { controller ->
            val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
            // Opening the sheet makes the link; tv_link holding a text that starts with http marks
            // that it exists.
            waitFor { fragment.view?.findViewById<TextView>(R.id.tv_link)?.text?.startsWith("http") == true }
            steps(controller, fragment.requireView())
        }
    }

    /**
     * Returns the app list once it has exactly one row.
     */
    private fun apps(view: View) = view.findViewById<RecyclerView>(R.id.rv_apps_list).also { list -> waitFor { list.childCount == 1 } }

    @Test
    fun theSheetMakesALinkThatIsCopiedSetUpAndSentToAnApp() {
        val chat = ComponentName("org.example.chat", "org.example.chat.ShareActivity")
        installApp(chat, "text/plain")
        sheet { controller, view ->
            val node = setup.server.find(setup.login, "Photos/pic.png")!!
            val url = view.findViewById<TextView>(R.id.tv_link).text.toString()
            // Opening the sheet must have shared the file on the server, and the shown url ends
            // with its share hash.
            assertTrue(node.shared && url.endsWith(node.shareHash!!))
            view.findViewById<View>(R.id.ic_copy).performClick()
            // ic_copy must put the url as the first clip item.
            assertEquals(url, (setup.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

            view.findViewById<View>(R.id.btn_settings).performClick()
            // btn_settings starts ShareDetailActivity for result; Robolectric does not start it,
            // so its intent is built as a separate activity here.
            val settings = shadowOf(controller.get()).nextStartedActivityForResult.intent
            Robolectric.buildActivity(ShareDetailActivity::class.java, settings).setup().use { detail ->
                waitFor { detail.get().findViewById<TextView>(R.id.share_detail_link).text.toString() == url }
                // Setting PIN 4321 and saving must finish the detail activity and leave the PIN on
                // the share.
                detail.get().findViewById<EditText>(R.id.share_detail_pin).setText("4321")
                detail.get().findViewById<View>(R.id.share_detail_save).performClick()
                waitFor { detail.get().isFinishing }
                assertEquals("4321", node.sharePin)
            }

            // Tapping the only app must send the url in EXTRA_TEXT to that component and finish
            // the sheet.
            apps(view).getChildAt(0).performClick()
            val sent = shadowOf(controller.get()).nextStartedActivity
            assertEquals(chat, sent.component)
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(url))
            assertTrue(controller.get().isFinishing)
        }
    }

    @Test
    fun theFileTabDownloadsTheFileAndSendsIt() {
        val gallery = ComponentName("org.example.gallery", "org.example.gallery.EditActivity")
        installApp(gallery, "image/png")
        sheet { controller, view ->
            view.findViewById<TabLayout>(R.id.cloud_sharing_picker_tab_layout).getTabAt(0)!!.select()
            apps(view).getChildAt(0).performClick()
            // The send does not start at once, so the started activity is waited for.
            waitFor { shadowOf(controller.get()).peekNextStartedActivity() != null }
            val sent = shadowOf(controller.get()).nextStartedActivity
            assertEquals(gallery, sent.component)
            @Suppress("DEPRECATION")
            val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            // The EXTRA_STREAM Uri must read back exactly the uploaded bytes.
            assertArrayEquals(content, setup.context.contentResolver.openInputStream(stream)!!.readBytes())
            waitFor { controller.get().isFinishing }
        }
    }
}

/*
 * Tests links that the account owner shares, opened in ExternalShareActivity through an
 * ACTION_VIEW intent on the link. The init block fills owner's Trip folder on the server. open
 * builds the activity for one link, finds its single ExternalShareFragment and passes activity,
 * fragment and root view to the steps, closing the controller afterwards. The tests go through the
 * PIN check, browsing and sorting, the write actions of a writable link, and the states of expired
 * and unknown links. They check the server side with find under owner.
 */
package com.meltarix.portal.android.onlinestorage

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.clickRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.selectRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareActivity
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareFragment
import com.meltarix.portal.android.onlinestorage.shares.link.SharePinDialogFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Share links of another account, opened from their link: PIN, states, browsing and changes. */
@RunWith(RobolectricTestRunner::class)
class ShareLinkTest {
    private val setup = StorageTestSetup()
    /**
     * A second account whose files the links point to; setup.login stays the viewer.
     */
    private val owner = "ben@example.com"

    /**
     * Each test instance fills owner's tree anew: Trip holds day1 with beach.txt, plus notes.txt
     * and zeta.txt.
     */
    init {
        setup.server.createAccount(owner)
        setup.server.putFile(owner, "Trip/day1/beach.txt", "sand".toByteArray(), "text/plain")
        setup.server.putFile(owner, "Trip/notes.txt", "notes".toByteArray(), "text/plain")
        // The pause makes zeta.txt be put later than notes.txt. The first test expects zeta.txt
        // before notes.txt until name order is chosen, so the two must not tie.
        Thread.sleep(5)
        setup.server.putFile(owner, "Trip/zeta.txt", ByteArray(1), "text/plain")
    }

    @After
    fun stop() = setup.server.stop()

    /**
     * Id of owner's Trip folder; the !! fails if find returns null.
     */
    private fun trip() = setup.server.find(owner, "Trip")!!.id

    private fun open(link: String, steps: (Activity, ExternalShareFragment, View) -> Unit) =
        Robolectric.buildActivity(ExternalShareActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().use { controller ->
            val activity = controller.get()
            steps(activity, activity.supportFragmentManager.fragments.filterIsInstance<ExternalShareFragment>().single(), activity.window.decorView)
        }

    private fun nameDialog(name: String) {
        // Requires a showing dialog that has the name field, so a different dialog that is the
        // latest does not match.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.foldername_textfield) != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.foldername_textfield)!!.setText(name)
        dialog.findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
    }

    @Test
    fun aLinkWithPinOpensWithTheRightPinAndIsBrowsedAndSorted() {
        val link = setup.server.share(owner, trip(), pin = "1234")
        // The link must resolve through the manifest to ExternalShareActivity alone; single fails
        // on zero or several matches.
        assertEquals(
            ExternalShareActivity::class.java.name,
            setup.context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).single().activityInfo.name,
        )
        open(link) { _, fragment, root ->
            waitFor { fragment.childFragmentManager.findFragmentByTag(SharePinDialogFragment.TAG)?.view != null }
            val pinView = fragment.childFragmentManager.findFragmentByTag(SharePinDialogFragment.TAG)!!.requireView()
            pinView.findViewById<EditText>(R.id.edittext_password).setText("0000")
            pinView.findViewById<View>(R.id.button_pin_submit).performClick()
            // 0000 is refused with Wrong PIN in the same view, so the second attempt reuses that
            // view.
            waitFor { "Wrong PIN" in texts(pinView) }
            pinView.findViewById<EditText>(R.id.edittext_password).setText("1234")
            pinView.findViewById<View>(R.id.button_pin_submit).performClick()
            waitFor { texts(root).containsAll(listOf("Trip", "day1", "notes.txt")) }

            clickRow(root, "day1")
            waitFor { "beach.txt" in texts(root) && "notes.txt" !in texts(root) }
            // Back from day1 returns to the Trip listing.
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            waitFor { "notes.txt" in texts(root) }
            // Before sorting, zeta.txt comes before notes.txt.
            assertTrue(texts(root).indexOf("zeta.txt") < texts(root).indexOf("notes.txt"))
            // onOptionsItemSelected returns true for the sort entry and shows a list dialog;
            // picking item 0 must put notes.txt before zeta.txt, which is name order.
            assertTrue(fragment.onOptionsItemSelected(RoboMenuItem(R.id.menu_sort_order)))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
            waitFor { texts(root).indexOf("notes.txt") < texts(root).indexOf("zeta.txt") }

            clickRow(root, "notes.txt")
            // Tapping notes.txt starts a viewer; its data Uri must be readable through the content
            // resolver and give the file's text.
            waitFor { shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null }
            val viewer = shadowOf(fragment.requireActivity()).nextStartedActivity
            assertEquals("notes", fragment.requireContext().contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
        }
    }

    @Test
    fun aWritableLinkTakesNewFoldersRenamesTrashUploadsAndDownloads() {
        // With writable set, the list is reached without any PIN entry and the write actions below
        // succeed.
        val link = setup.server.share(owner, trip(), writable = true)
        open(link) { _, fragment, root ->
            waitFor { "notes.txt" in texts(root) }
            fragment.onOptionsItemSelected(RoboMenuItem(R.id.menu_new_folder))
            // Entering day2 must create a folder under Trip on the server.
            nameDialog("day2")
            waitFor { "day2" in texts(root) }
            assertTrue(setup.server.find(owner, "Trip/day2")!!.folder)

            selectRow(root, "notes.txt")
            fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_rename))
            // plan comes back as plan.txt, keeping the extension.
            nameDialog("plan")
            waitFor { "plan.txt" in texts(root) }

            selectRow(root, "plan.txt")
            fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_download))
            // The download lands in the public Downloads folder as Storage/plan.txt and holds the
            // renamed file's content.
            val download = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Storage/plan.txt")
            waitFor { download.exists() && download.readText() == "notes" }

            selectRow(root, "plan.txt")
            fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_move_to_trash))
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { "plan.txt" !in texts(root) }
            // The trashed file is found by name in owner's TRASH.
            assertNotNull(setup.server.find(owner, "plan.txt", "TRASH"))

            val upload = File(setup.context.cacheDir, "photo.txt").apply { writeText("uploaded") }
            // A result with request code 101 and a file Uri makes the fragment upload that file
            // into Trip, the shown folder, as the checks below show.
            fragment.onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(upload)))
            waitFor { "photo.txt" in texts(root) }
            assertEquals("uploaded", String(setup.server.find(owner, "Trip/photo.txt")!!.content))
        }
    }

    @Test
    fun expiredAndUnknownLinksShowTheirState() {
        // An expiry one second in the past.
        val expired = setup.server.share(owner, trip(), expirationMillis = System.currentTimeMillis() - 1000)
        open(expired) { _, _, root -> waitFor { "This link has expired" in texts(root) } }
        // Replacing everything after the last slash with nohash gives a link the server does not
        // know.
        open(expired.replaceAfterLast('/', "nohash")) { _, _, root -> waitFor { "This link does not exist (anymore)" in texts(root) } }
    }
}

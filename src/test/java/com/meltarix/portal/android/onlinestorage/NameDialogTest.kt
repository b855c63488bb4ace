/*
 * Checks the name rules of both name dialogs by typing into their text field and confirming.
 * ResourceNameDialogFragment reports through an event bus keyed by tag, which the test subscribes
 * to before showing any dialog. NameDialogFragment reports to its parent fragment through
 * NameDialogCallback, and Host records those calls as strings in call order.
 */
package com.meltarix.portal.android.onlinestorage

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.NameDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.NameDialogCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The name rules of both name dialogs. */
@RunWith(RobolectricTestRunner::class)
class NameDialogTest {

    /**
     * Parent fragment of the legacy dialog; each callback appends one string to calls, so the test
     * can compare the whole sequence and see which callback ran for each name.
     */
    class Host : Fragment(), NameDialogCallback {
        val calls = mutableListOf<String>()

        override fun onNameIsNull() = calls.plusAssign("null")

        override fun onNameTooLong() = calls.plusAssign("long")

        override fun onNameNotValid() = calls.plusAssign("invalid")

        override fun onCreateFolder(name: String, parentContainerId: String?) = calls.plusAssign("create $name in $parentContainerId")

        override fun onRename(resourceId: String, name: String) = calls.plusAssign("rename $resourceId to $name")
    }

    /**
     * Used by both tests: requires the latest dialog to be showing, then types into
     * foldername_textfield and taps foldername_dialog_confirm; a dialog missing either view fails
     * on !!.
     */
    private fun enter(text: String) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.foldername_textfield)!!.setText(text)
        dialog.findViewById<View>(R.id.foldername_dialog_confirm)!!.performClick()
    }

    @Test
    fun resourceNameDialogReportsInvalidAndTooLongNames() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Subscribed before any dialog is shown so no result is missed; the TestObserver keeps
        // values in arrival order.
        val results = ComponentProvider.getApplicationComponent().resourceNameDialogEventBus.getEvents("tag").test()
        listOf("CON", "a".repeat(300), "Music").forEach {
            // A new dialog for each name, tagged with that name, so each dialog takes exactly one
            // name; all of them report to the bus under tag.
            ResourceNameDialogFragment.newCreateFolderInstance(activity, "tag").show(activity.supportFragmentManager, it)
            enter(it)
        }
        // CON is rejected as not valid, 300 letters as too long, and Music is accepted as a new
        // folder, in that order.
        assertEquals(
            listOf(
                ResourceNameDialogResult.Error(ResourceNameError.NAME_NOT_VALID),
                ResourceNameDialogResult.Error(ResourceNameError.NAME_TOO_LONG),
                ResourceNameDialogResult.SuccessCreating("Music"),
            ),
            results.values(),
        )
    }

    @Test
    fun legacyNameDialogReportsToItsParentAndKeepsTheExtension() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Host()
        // commitNow attaches Host at once, so its childFragmentManager can show the dialog on the
        // next line.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        // This one create dialog receives all three names. Because enter requires the dialog to be
        // showing, it must stay open after the blank name and the too-long one.
        NameDialogFragment.newCreateFolderInstance(activity, "ROOT").show(host.childFragmentManager, "create")
        listOf(" ", "a".repeat(300), "Music").forEach { enter(it) }
        NameDialogFragment.newRenameInstance(activity, "notes.txt", "id-1", "ROOT", false).show(host.childFragmentManager, "rename")
        enter("todo")
        // A blank name reaches onNameIsNull, not onNameNotValid.
        assertEquals(listOf("null", "long", "create Music in ROOT", "rename id-1 to todo.txt"), host.calls)
    }
}

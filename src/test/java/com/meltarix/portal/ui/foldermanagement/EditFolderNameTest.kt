package com.meltarix.portal.ui.foldermanagement

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.meltarix.portal.mail.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Creating and renaming a folder through the name dialog of the folder screen. */
@RunWith(RobolectricTestRunner::class)
class EditFolderNameTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** Opens the folder screen of the list's folder, taps [button] and enters [name] in the dialog. */
    private fun enterName(button: Int, name: String): FolderManagementActivity {
        tab.list.openFolderSettings()
        val screen = Robolectric.buildActivity(FolderManagementActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        views(screen.window.decorView).filterIsInstance<Button>().single { it.text == screen.getString(button) }.performClick()
        tab.waitFor { screen.supportFragmentManager.findFragmentByTag(EditFolderNameFragment.TAG) != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag(EditFolderNameFragment.TAG) as EditFolderNameFragment).dialog as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return screen
    }

    private fun drawerTexts(): List<String> {
        tab.host.binding.drawerLayout.openDrawer(tab.host.binding.navigationDrawerContainer, false)
        return tab.texts(tab.host.binding.navigationDrawerContainer)
    }

    private fun serverFolderNames() = fixture.server.account(fixture.address).folders.map { it.name }

    @Test
    fun anEmptyNameIsRefusedAndANewOrRenamedFolderReachesTheServerAndTheDrawer() {
        tab.signIn()
        tab.start()

        enterName(R.string.folder_management_create_folder, "   ")
        tab.waitFor { ShadowToast.getTextOfLatestToast() == tab.host.getString(R.string.folder_management_name_empty) }

        enterName(R.string.folder_management_create_folder, "Projects")
        tab.waitFor { "Projects" in serverFolderNames() }
        tab.waitFor { "Projects" in drawerTexts() }

        val projects = fixture.component.folderDao.getFolderByName(tab.account.id, "Projects").id
        tab.list.onFolderSelected(com.meltarix.portal.mail.maillist.view.Folder(projects, false))
        tab.waitFor { tab.list.currentFolder.folderId == projects }
        val screen = enterName(R.string.folder_management_rename_folder, "Plans")
        tab.waitFor { "Plans" in serverFolderNames() && "Projects" !in serverFolderNames() }
        tab.waitFor { "Plans" in drawerTexts() }
        tab.waitFor { "Plans" in tab.texts(screen.window.decorView) }
    }
}

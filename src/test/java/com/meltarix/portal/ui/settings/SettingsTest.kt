package com.meltarix.portal.ui.settings

import android.content.DialogInterface
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.mail.R
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.layOut
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun theDrawerOpensTheSettingsWhereAnAccountIsRemovedWithItsData() {
        val tab = MailTab(fixture)
        tab.signIn()
        fixture.server.createAccount("ben@example.org", "pw")
        val ben = AccountSetupCommand("ben@example.org", "pw").doCommand()
        assertTrue(fixture.component.folderDao.getAllByAccountSorted(ben.uuid).isNotEmpty())
        tab.start()

        val drawer = tab.host.supportFragmentManager.fragments.filterIsInstance<NavigationDrawerFragment>().single()
        drawer.requireView().findViewById<android.view.View>(R.id.toolbarSettingsImageButton).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        layOut(settings.window.decorView)
        val texts = shownTexts(settings.window.decorView)
        assertTrue(texts.containsAll(listOf(fixture.address, "ben@example.org", "Add an account", "General settings")))

        val accounts = settings.findViewById<RecyclerView>(R.id.settings_account_list)
        accounts.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.settings_account_remove).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        fixture.waitFor { accounts.adapter!!.itemCount == 1 }
        assertEquals(listOf(fixture.address), fixture.component.preferences.accounts.map { it.email })
        assertTrue(fixture.component.folderDao.getAllByAccountSorted(ben.uuid).isEmpty())
        assertNull(fixture.component.tokenAuthenticatorProvider.getAccessToken(ben.uuid))
    }
}

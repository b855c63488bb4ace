/*
 * Robolectric tests of the settings screen opened from the navigation drawer. One test follows an
 * account row to its account settings and on to the smart inbox settings. The other removes a
 * second account and checks that its preferences entry, folders and access token go with it.
 * openSettings clicks the drawer's settings button, builds the started activity and lays out its
 * decor view, so the account list has view holders for findViewHolderForAdapterPosition.
 */
package com.meltarix.portal.ui.settings

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.mail.R
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.layOut
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.maillist.MailTab
import com.meltarix.portal.ui.preferences.AccountSettingsActivity
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsActivity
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

    /** Opens the settings from the drawer's settings button. */
    private fun openSettings(tab: MailTab): SettingsActivity {
        // single fails if the host holds no drawer fragment or more than one.
        val drawer = tab.host.supportFragmentManager.fragments.filterIsInstance<NavigationDrawerFragment>().single()
        drawer.requireView().findViewById<android.view.View>(R.id.toolbarSettingsImageButton).performClick()
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
            .also { layOut(it.window.decorView) }
    }

    @Test
    fun anAccountsSettingsOpenItsSmartInboxSettingsWhileTheSmartInboxIsOn() {
        // Set on the server before sign-in, so the account's permissions report the smart inbox as
        // valid.
        fixture.server.account(fixture.address).permissions["SI_SMART_INBOX"] = mapOf("status" to "VALID", "version" to "1.2")
        val tab = MailTab(fixture)
        signInOnScreen(fixture.address, fixture.password)
        tab.start()
        val settings = openSettings(tab)
        settings.findViewById<RecyclerView>(R.id.settings_account_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // The row is found by its visible text among the touchable views; single fails if none or
        // several match.
        account.window.decorView.touchables.single { (it as? TextView)?.text == "Smart inbox" }.performClick()
        val smartInbox = Robolectric.buildActivity(SmartInboxSettingsActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
        // The subtitle reads On only once the permissions have been loaded.
        fixture.waitFor { smartInbox.binding.smartInboxSubtitleTextView.text == "On" }
    }

    @Test
    fun theDrawerOpensTheSettingsWhereAnAccountIsRemovedWithItsData() {
        val tab = MailTab(fixture)
        tab.signIn()
        fixture.server.createAccount("ben@example.org", "pw")
        // Sets the second account up directly with the command; its folders must exist so that
        // their removal can be checked below.
        val ben = AccountSetupCommand("ben@example.org", "pw").doCommand()
        assertTrue(fixture.component.folderDao.getAllByAccountSorted(ben.uuid).isNotEmpty())
        tab.start()

        val settings = openSettings(tab)
        val texts = shownTexts(settings.window.decorView)
        assertTrue(texts.containsAll(listOf(fixture.address, "ben@example.org", "Add an account", "General settings")))

        val accounts = settings.findViewById<RecyclerView>(R.id.settings_account_list)
        // Position 1 is the second account, after the signed-in one, as the remaining list
        // confirms.
        accounts.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.settings_account_remove).performClick()
        // Runs the click's posted work so the confirmation dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Removal runs asynchronously; the list shrinks to the one remaining account.
        fixture.waitFor { accounts.adapter!!.itemCount == 1 }
        assertEquals(listOf(fixture.address), fixture.component.preferences.accounts.map { it.email })
        assertTrue(fixture.component.folderDao.getAllByAccountSorted(ben.uuid).isEmpty())
        // The removed account's access token is gone as well.
        assertNull(fixture.component.tokenAuthenticatorProvider.getAccessToken(ben.uuid))
    }
}

/*
 * Robolectric tests of the smart inbox settings screen opened for a signed-in account. Each toggle
 * is clicked and then checked on screen and as a permission status on the fixture server, and the
 * account's category folders follow the smart inbox permission. open can close the server after
 * sign-in, so the screen's load fails and the error state shows.
 */
package com.meltarix.portal.ui.smartinbox

import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmartInboxSettingsTest {
    @get:Rule
    val fixture = MailServerFixture()

    private fun open(stopServer: Boolean = false): SmartInboxSettingsActivity {
        val account = fixture.signIn()
        // Closing after sign-in keeps the account in place while the screen's own load fails.
        if (stopServer) fixture.server.close()
        val intent = SmartInboxSettingsActivity.getIntent(RuntimeEnvironment.getApplication(), account.id)
        return Robolectric.buildActivity(SmartInboxSettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Null when the server has no entry for that permission type.
     */
    private fun serverStatus(type: String) = fixture.server.account(fixture.address).permissions[type]?.get("status")

    /**
     * Collects the folder types from 10 up for the default account; as a set, order and duplicates
     * don't matter.
     */
    private fun categoryTypes() = fixture.component.folderDao.getAllByAccountSorted(fixture.component.preferences.defaultAccount!!.uuid)
        .map { it.type }.filter { it >= 10 }.toSet()

    @Test
    fun showsThePermissionsAndStoresEachToggleOnTheServer() {
        // Initialised before the screen opens, so WorkManager.getInstance works for anything the
        // switches schedule.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        fixture.server.account(fixture.address).permissions["SI_SMART_INBOX"] = mapOf("status" to "VALID", "version" to "1.2")
        val screen = open()
        val binding = screen.binding
        fixture.waitFor { binding.smartInboxSubtitleTextView.text == "On" }
        // A permission the server has no entry for shows as Not decided.
        assertEquals("Not decided", binding.packageTrackingSubtitleTextView.text.toString())

        binding.packageTrackingSettingsLayout.performClick()
        fixture.waitFor { binding.packageTrackingSubtitleTextView.text == "On" }
        // Each click stores the new status on the server.
        assertEquals("VALID", serverStatus("SI_TRACK_AND_TRACE"))
        // the account follows its permissions: the categories are there
        fixture.waitFor { categoryTypes() == setOf(10, 11, 12, 14) }
        binding.smartAdSettingsLayout.performClick()
        fixture.waitFor { binding.smartAdSubtitleTextView.text == "On" }
        // The description link toggles the manual permission, which is stored with its own
        // version, as checked below.
        binding.descriptionLinkButton.performClick()
        fixture.waitFor { binding.descriptionLinkButton.text == "Optimise quality: On" }
        assertEquals("VALID", serverStatus("SI_INTEREST_BASED_ADS"))
        assertEquals(mapOf("status" to "VALID", "version" to "1.0.3"), fixture.server.account(fixture.address).permissions["SI_MANUAL"])

        // switching the smart inbox off also switches package tracking off
        binding.smartInboxSettingsLayout.performClick()
        fixture.waitFor { binding.smartInboxSubtitleTextView.text == "Off" && binding.packageTrackingSubtitleTextView.text == "Off" }
        // Off is stored as OPT_OUT rather than by removing the permission.
        assertEquals("OPT_OUT", serverStatus("SI_SMART_INBOX"))
        assertEquals("OPT_OUT", serverStatus("SI_TRACK_AND_TRACE"))
        // The account's local one-inbox flag is cleared as well.
        assertEquals(false, fixture.component.preferences.defaultAccount!!.isOneInboxActive)
        // the folder refresh that follows each switch runs after the screen shows it
        fixture.waitFor { categoryTypes().isEmpty() }
    }

    @Test
    fun aServerErrorShowsTheErrorState() {
        val screen = open(stopServer = true)

        fixture.waitFor { "Your settings could not be loaded." in shownTexts(screen.window.decorView) }
        // The failed load leaves the subtitle at its undecided text and hides the progress bar.
        assertEquals("Not decided", screen.binding.smartInboxSubtitleTextView.text.toString())
        assertTrue(screen.binding.smartInboxProgressBar.visibility != android.view.View.VISIBLE)
    }
}

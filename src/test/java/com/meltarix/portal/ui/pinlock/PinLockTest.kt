/*
 * Robolectric tests of the app's PIN lock across the mail tab, the settings screens, both drawers
 * and the mail view. Views are found by walking the content tree. press fills the shown EditTexts
 * with a PIN and its repeat and clicks the screen's only button, so one call drives the set-PIN,
 * the turn-off and the unlock screens. Started activities are read from the shadow's next started
 * intent and built by Robolectric, because nothing launches them. The tests pause and resume the
 * tab before checking the drawer's lock row.
 */
package com.meltarix.portal.ui.pinlock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.view.isVisible
import com.meltarix.portal.android.onlinestorage.StorageTestSetup
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.MailTab
import com.meltarix.portal.ui.preferences.GeneralSettingsActivity
import com.meltarix.portal.ui.settings.SettingsActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app lock: turned on and off in the general settings, locked from both drawers and the mail view. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * Searches the host's navigation drawer container, where the rows of both the mail and the
     * storage drawer are looked up.
     */
    private fun drawerView(id: Int): View = tab.host.binding.navigationDrawerContainer.findViewById(id)

    /**
     * Depth-first list of the view and all its descendants, parent before children; a view that is
     * not a group yields only itself.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Starts at android.R.id.content, so only the activity's own layout is searched and not the
     * window decor above it.
     */
    private inline fun <reified T : View> Activity.views(): List<T> = all(findViewById(android.R.id.content)).filterIsInstance<T>()

    private fun generalSettings(): GeneralSettingsActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The click only records an intent on the shadow; the general settings activity is then
        // built from that intent.
        settings.findViewById<View>(R.id.settings_general_settings).performClick()
        return Robolectric.buildActivity(GeneralSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /** Types [pin] and [repeat] where the screen shows PIN fields, then presses its button. */
    private fun Activity.press(pin: String = "", repeat: String = pin) {
        // zip pairs the shown fields with pin and then repeat and stops at the shorter list, so a
        // one-field screen gets only pin; with no argument both texts are empty.
        views<EditText>().filter { it.isShown }.zip(listOf(pin, repeat)).forEach { (field, text) -> field.setText(text) }
        // single() fails the test if the screen shows more or fewer than one button.
        views<Button>().single().performClick()
    }

    private fun startSignedInWithLock() {
        tab.signIn()
        tab.start()
        generalSettings().press("1234")
        tab.controller.pause().resume()
    }

    private fun pinScreen(started: Intent?): PinLockActivity {
        // Checks the intent's target before building, so a wrong or missing start fails here with
        // a clear assertion.
        assertEquals(PinLockActivity::class.java.name, started!!.component!!.className)
        return Robolectric.buildActivity(PinLockActivity::class.java, started).setup().get()
    }

    @Test
    fun generalSettingsTurnTheLockOnWithAPinTypedTwiceAndOffAgain() {
        tab.signIn()
        tab.start()
        assertFalse(drawerView(R.id.drawerLockLayout).isVisible)

        val settings = generalSettings()
        settings.press("1234", "1243")
        // The mismatch is reported on the second field, the repeat, and the button still offers to
        // turn the lock on.
        assertEquals("Type the same PIN twice", settings.views<EditText>()[1].error)
        settings.press("1234")
        assertEquals("Turn the PIN lock off", settings.views<Button>().single().text)
        tab.controller.pause().resume()
        assertTrue(drawerView(R.id.drawerLockLayout).isVisible)

        // With the lock on, the button turns it off without needing a PIN in the fields.
        settings.press()
        assertEquals("Turn the PIN lock on", settings.views<Button>().single().text)
        tab.controller.pause().resume()
        assertFalse(drawerView(R.id.drawerLockLayout).isVisible)
    }

    @Test
    fun mailDrawerLocksTheAppAndOnlyTheRightPinUnlocksIt() {
        startSignedInWithLock()
        // The PIN must not appear as a plain value among the stored preferences.
        assertFalse("1234" in ComponentProvider.getApplicationComponent().preferences.preferences.all.values)
        drawerView(R.id.drawerLockLayout).performClick()
        val pinScreen = pinScreen(shadowOf(tab.host).nextStartedActivity)

        // Another screen started while locked also goes to the PIN screen; that intent is only
        // checked, and the PIN screen it names is not kept.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        pinScreen(shadowOf(settings.get()).nextStartedActivity)

        pinScreen.press("0000")
        assertEquals("Wrong PIN", pinScreen.views<EditText>().single().error)
        assertFalse(pinScreen.isFinishing)
        pinScreen.press("1234")
        assertTrue(pinScreen.isFinishing)
        // After unlocking, resuming the settings must not start the PIN screen again.
        settings.pause().resume()
        assertNull(shadowOf(settings.get()).nextStartedActivity)
    }

    @Test
    fun storageDrawerShowsTheLockRowAndLocksTheApp() {
        startSignedInWithLock()
        StorageTestSetup.showStorageTab(tab.host)
        // The storage drawer's row has its id in that module's own R class.
        val lock = drawerView(com.meltarix.portal.android.onlinestorage.module.R.id.drawer_lock_app)
        assertTrue(lock.isVisible)
        lock.performClick()
        pinScreen(shadowOf(tab.host).nextStartedActivity)
    }

    @Test
    fun mailViewOffersTheLockItemWhileTheLockIsOn() {
        fixture.server.deliverMail(fixture.address, "Hello", "Text")
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Hello")
        generalSettings().press("1234")

        fun open(): MailViewActivity {
            tab.rowOf("Hello").performClick()
            val activity = Robolectric.buildActivity(MailViewActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
            // Runs the posted work so the toolbar menu's items have their visibility set before
            // the test reads it.
            ShadowLooper.idleMainLooper()
            return activity
        }
        val mailView = open()
        assertTrue(mailView.toolbar.menu.findItem(R.id.lock_app).isVisible)
        mailView.toolbar.menu.performIdentifierAction(R.id.lock_app, 0)
        // Unlocks with the right PIN before the lock is turned off.
        pinScreen(shadowOf(mailView).nextStartedActivity).press("1234")

        generalSettings().press()
        // A freshly opened mail view hides the item once the lock is off.
        assertFalse(open().toolbar.menu.findItem(R.id.lock_app).isVisible)
    }
}

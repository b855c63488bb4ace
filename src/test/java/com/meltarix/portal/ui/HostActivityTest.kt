/*
 * Checks that the launcher intent resolves to HostActivity and that, once an account is stored in
 * the preferences, the activity reaches RESUMED with its toolbar and bottom navigation visible and
 * a navigation drawer that opens. The account has to be saved before the activity is built,
 * because the host reads it while starting up.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostActivityTest {

    @Test
    fun launcherIntentShowsToolbarDrawerAndBottomNavigation() {
        val context = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so the assertion below checks the manifest's
        // launcher declaration rather than an intent built by hand.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(HostActivity::class.java.name, launcher.component!!.className)
        // the host shows once an account is set up (without one it opens the sign-in screen)
        Account().apply { email = "anna@example.org" }.save(ComponentProvider.getApplicationComponent().preferences, true)

        Robolectric.buildActivity(HostActivity::class.java, Intent(launcher)).setup().use { controller ->
            val activity = controller.get()
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            val binding = activity.binding
            // Finding the same instance by id shows that the binding's toolbar is the view
            // attached to the activity's window.
            assertSame(binding.toolbar, activity.findViewById<View>(binding.toolbar.id))
            assertEquals(View.VISIBLE, binding.toolbar.visibility)
            assertEquals(View.VISIBLE, binding.bottomNavigationLinearLayout.visibility)
            assertSame(binding.drawerLayout, binding.navigationDrawerContainer.parent)
            // Opening the drawer without animation lets isDrawerOpened report true at once, with
            // no wait needed.
            binding.drawerLayout.openDrawer(binding.navigationDrawerContainer, false)
            assertEquals(true, activity.isDrawerOpened())
        }
    }
}

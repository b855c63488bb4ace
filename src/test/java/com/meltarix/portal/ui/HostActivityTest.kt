package com.meltarix.portal.ui

import android.content.Intent
import android.view.View
import androidx.lifecycle.Lifecycle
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
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(HostActivity::class.java.name, launcher.component!!.className)

        Robolectric.buildActivity(HostActivity::class.java, Intent(launcher)).setup().use { controller ->
            val activity = controller.get()
            assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
            val binding = activity.binding
            assertSame(binding.toolbar, activity.findViewById<View>(binding.toolbar.id))
            assertEquals(View.VISIBLE, binding.toolbar.visibility)
            assertEquals(View.VISIBLE, binding.bottomNavigationLinearLayout.visibility)
            assertSame(binding.drawerLayout, binding.navigationDrawerContainer.parent)
            binding.drawerLayout.openDrawer(binding.navigationDrawerContainer, false)
            assertEquals(true, activity.isDrawerOpened())
        }
    }
}

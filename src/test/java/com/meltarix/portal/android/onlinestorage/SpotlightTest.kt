/*
 * Checks the two one-time hint overlays of the storage section. On launch, the first hint appears
 * over the section, and a tap on its text opens the action sheet and closes the overlay. Switching
 * to the fragment at index 3 shows a second hint, reports a pixel to the tracking endpoint, and a
 * tap on its icon opens the search container. A second activity built afterwards shows neither
 * overlay, so the shown-once state outlives the first activity. Both servers are created per test
 * instance and stopped after each test.
 */
package com.meltarix.portal.android.onlinestorage

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightOverlay
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.standin.TrackingEndpoint
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The hints at the add button and at the photo search: each shown once, a tap acts on what they point at. */
@RunWith(RobolectricTestRunner::class)
class SpotlightTest {
    /**
     * Built per test instance, so each test gets its own storage server and signs in anew.
     */
    private val setup = StorageTestSetup()
    /**
     * Started as a field so that its base URL is registered in the remote endpoint settings before
     * any activity is built.
     */
    private val endpoint = TrackingEndpoint.start().also { RemoteEndpoints.setUrls(setup.context, null, it.baseUrl) }

    @After
    fun stop() {
        setup.server.stop()
        endpoint.close()
    }

    /**
     * Finds the hint overlay among the child fragments of [parent] by its tag. It counts only once
     * the overlay has a view, so an overlay that is dismissed or not yet created yields null.
     */
    private fun overlay(parent: Fragment): DialogFragment? =
        (parent.childFragmentManager.findFragmentByTag(SpotlightOverlay.TAG) as DialogFragment?)?.takeIf { it.view != null }

    @Test
    fun eachHintShowsOnceAndATapActsOnWhatItPointsAt() {
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val section = controller.get().supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single()
            // The first hint appears without any action once the section shows; waitFor polls the
            // main looper up to 750 times, 20 ms apart, about 15 seconds.
            waitFor { overlay(section) != null }
            // Tapping the hint's text acts on the add button, so the action sheet must open and
            // the overlay must go away.
            overlay(section)!!.requireView().findViewById<View>(R.id.text).performClick()
            waitFor { section.childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG) != null }
            assertNull(overlay(section))

            section.switchFragment(3)
            waitFor { overlay(section.currentActiveFragment!!) != null }
            // The hint's display is reported as a pixel whose section parameter names it; the wait
            // for that pixel is capped at 5000 ms.
            assertNotNull(endpoint.awaitPixel({ it.parameters["section"] == "TIMELINE_SEARCH_HINT_SHOWN" }, 5000))
            overlay(section.currentActiveFragment!!)!!.requireView().findViewById<View>(R.id.icon_area).performClick()
            // A tap on the icon area must make the search container in the activity visible.
            waitFor { controller.get().findViewById<View>(R.id.timeline_search_container_layout).visibility == View.VISIBLE }
        }
        // A second activity in the same test must treat both hints as already shown.
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val section = controller.get().supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single()
            section.switchFragment(3)
            // One idle pass instead of waitFor, because the check is that nothing appears, which
            // leaves no condition to poll for.
            ShadowLooper.idleMainLooper()
            // Neither the section nor the fragment at index 3 may hold an overlay.
            assertEquals(listOf(null, null), listOf(overlay(section), overlay(section.currentActiveFragment!!)))
        }
    }
}

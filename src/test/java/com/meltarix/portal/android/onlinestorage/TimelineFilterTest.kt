/*
 * Checks the photo timeline in the storage tab. Media files are put on the server with taken
 * dates, the timeline page is opened, and then the kind chips and the start-year spinner narrow
 * the list. The list is compared in its shown order, newest first.
 */
package com.meltarix.portal.android.onlinestorage

import android.view.View
import android.widget.Spinner
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.ui.HostActivity
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The photos section filtered by kind and by the years they were taken in. */
@RunWith(RobolectricTestRunner::class)
class TimelineFilterTest {
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    /**
     * Uploads a 10-byte file and records its taken time as noon on the given day of May in that
     * year, in the default time zone; null goes to the other three media-info arguments.
     */
    private fun media(path: String, mimeType: String, year: Int, day: Int = 5) = setup.server.setMediaInfo(
        setup.login, setup.server.putFile(setup.login, path, ByteArray(10), mimeType),
        Calendar.getInstance().apply { set(year, Calendar.MAY, day, 12, 0, 0) }.timeInMillis, null, null, null,
    )

    @Test
    fun theFilterShowsOnlyThePhotosOrVideosOfTheChosenYears() {
        media("Pics/old.jpg", "image/jpeg", 2019)
        // new.jpg and clip.mp4 are both in 2023, but new.jpg is a day later, which is why it comes
        // first in the expected order new.jpg, clip.mp4, old.jpg.
        media("Pics/new.jpg", "image/jpeg", 2023, day = 6)
        media("Movies/clip.mp4", "video/mp4", 2023)
        // notes.txt is not among the compared names, so the checks below only look at the three
        // media files.
        setup.server.putFile(setup.login, "notes.txt", ByteArray(1), "text/plain")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            // Switches the storage fragment to index 3, the page whose list the assertions read.
            activity.supportFragmentManager.fragments.filterIsInstance<SmartDriveFragment>().single().switchFragment(3)
            val all = listOf("new.jpg", "clip.mp4", "old.jpg")
            waitFor { all.all { it in texts(root) } }
            assertEquals(listOf("new.jpg", "clip.mp4", "old.jpg"), texts(root).filter { it in all })

            shadowOf(activity).clickMenuItem(R.id.menu_search)
            waitFor { root.findViewById<View>(R.id.timeline_search_container_layout).visibility == View.VISIBLE }
            root.findViewById<View>(R.id.chip_videos).performClick()
            // The videos chip leaves only clip.mp4; the photos chip then gives the two jpgs,
            // newest first.
            waitFor { texts(root).filter { it in all } == listOf("clip.mp4") }
            root.findViewById<View>(R.id.chip_photos).performClick()
            waitFor { texts(root).filter { it in all } == listOf("new.jpg", "old.jpg") }
            // Selects the spinner position whose item is 2020; first() throws if 2020 is not
            // offered. With photos still chosen, only new.jpg (2023) remains, because old.jpg is
            // from 2019.
            root.findViewById<Spinner>(R.id.spinner_year_from).run { setSelection((0 until count).first { getItemAtPosition(it) == 2020 }) }
            waitFor { texts(root).filter { it in all } == listOf("new.jpg") }
        }
    }
}

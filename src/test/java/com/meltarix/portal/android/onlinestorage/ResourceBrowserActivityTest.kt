/*
 * Opens ResourceBrowserActivity through its own intent builder for the Music folder, with a
 * resource to scroll to, and checks the title and that the list scrolled away from the top.
 */
package com.meltarix.portal.android.onlinestorage

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The 400 by 400 dp screen keeps the 30 rows from fitting at once, so showing track25 needs a
 * scroll.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h400dp")
class ResourceBrowserActivityTest {
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    @Test
    fun showsTheFolderOfItsIntentAndScrollsToTheResource() {
        (1..30).forEach { setup.server.putFile(setup.login, "Music/track%02d.mp3".format(it), ByteArray(10), "audio/mpeg") }
        val folder = setup.server.find(setup.login, "Music")!!
        val target = setup.server.find(setup.login, "Music/track25.mp3")!!
        val intent = ResourceBrowserActivity.getActivityIntent(setup.context, folder.id, "Music")
            .putExtra(ResourceBrowserActivity.SCROLL_TO_RESOURCE_ID, target.id)
        Robolectric.buildActivity(ResourceBrowserActivity::class.java, intent).setup().use { controller ->
            val root = controller.get().window.decorView
            waitFor { "track25.mp3" in texts(root) }
            assertEquals("Music", controller.get().supportActionBar!!.title)
            val layoutManager = root.findViewById<RecyclerView>(android.R.id.list).layoutManager as LinearLayoutManager
            // A first visible position above 0 shows the list did not stay at the top.
            assertEquals(true, layoutManager.findFirstVisibleItemPosition() > 0)
        }
    }
}

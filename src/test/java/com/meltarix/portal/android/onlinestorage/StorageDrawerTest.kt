/*
 * Checks the navigation drawer on the storage tab. With storage, it shows the quota and switches
 * the main list among trash, shares, photos and the root folder. Without a storage account, it
 * shows a notice and hides the section items. The setup lives in a nullable field and is made
 * inside each test, because the second test builds it with storage turned off. The after-method
 * stops whichever server was made.
 */
package com.meltarix.portal.android.onlinestorage

import android.view.View
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageDrawerTest {
    /**
     * Stays null until a test assigns it; stop() throws if a test ends before that.
     */
    private var setup: StorageTestSetup? = null

    @After
    fun stop() = setup!!.server.stop()

    @Test
    fun drawerShowsTheQuotaAndSwitchesBetweenTheSections() {
        val setup = StorageTestSetup().also { setup = it }
        // The 1 MB file still leaves 2.0 GB free out of the 2 GB shown, because the free space
        // shows to one decimal.
        setup.server.putFile(setup.login, "old.txt", ByteArray(1024 * 1024), "text/plain")
        val shared = setup.server.putFile(setup.login, "Shared/plan.txt", "plan".toByteArray(), "text/plain")
        // Marks the file as shared so that the shares section lists it.
        setup.server.share(setup.login, shared)
        setup.server.putFile(setup.login, "Pictures/cat.png", ByteArray(10), "image/png")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val drawer = activity.binding.navigationDrawerContainer
            activity.binding.drawerLayout.openDrawer(drawer, false)
            waitFor { texts(drawer).containsAll(listOf("2 GB storage", "2.0 GB free")) }
            // Moves the file to the trash through the communicator of the app's selected account,
            // not through a server helper, so the app itself makes the change.
            ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount!!.smartDriveCommunicator
                .move(setup.server.find(setup.login, "old.txt")!!.id, "TRASH", null)

            drawer.findViewById<View>(R.id.drawer_item_trash).performClick()
            activity.binding.drawerLayout.openDrawer(drawer, false)
            val main = activity.binding.tabTwo
            waitFor { "old.txt" in texts(main) && "Trash" == activity.binding.toolbar.title }
            // The trash item must stay marked as selected after the switch.
            assertTrue(drawer.findViewById<View>(R.id.drawer_item_trash).isSelected)

            drawer.findViewById<View>(R.id.drawer_item_shares).performClick()
            // Each section lists only its own files, so the shared file and the picture rule each
            // other out.
            waitFor { "plan.txt" in texts(main) && "cat.png" !in texts(main) }

            drawer.findViewById<View>(R.id.drawer_item_photos).performClick()
            waitFor { "cat.png" in texts(main) && "plan.txt" !in texts(main) }

            drawer.findViewById<View>(R.id.drawer_item_root).performClick()
            // The root shows both folders but not the trashed file.
            waitFor { texts(main).containsAll(listOf("Pictures", "Shared")) && "old.txt" !in texts(main) }
        }
    }

    @Test
    fun withoutAStorageAccountTheDrawerSaysSo() {
        // Assigned before any activity is built, so the sign-in gives the mail account no storage
        // endpoint.
        setup = StorageTestSetup(withStorage = false)
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val drawer = controller.get().binding.navigationDrawerContainer
            controller.get().binding.drawerLayout.openDrawer(drawer, false)
            waitFor { "This account has no online storage" in texts(drawer) }
            // The drawer's section items are hidden as a whole.
            assertEquals(View.GONE, drawer.findViewById<View>(R.id.drawer_item_container).visibility)
        }
    }
}

/*
 * Exercises the storage tab inside the host activity: listing the root as a list or a grid,
 * refresh and sort, opening folders and files, the toolbar's up arrow and the drawer, and the way
 * back to the mail tab. It also follows the account chosen in the mail drawer, including one
 * without storage. Each test puts files on the server, builds a host, selects the storage tab and
 * then polls the shown texts of the view tree with waitFor. Two private helpers find a text view
 * by its exact text and switch accounts through the mail tab's drawer, waiting until the host
 * reports the new account as selected.
 */
package com.meltarix.portal.android.onlinestorage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.clickRow
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.row
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.texts
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.widget.ThemedSwipeRefreshLayoutWithEmptyViewFix
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StorageTabTest {
    /**
     * Made per test instance, so each test starts with a fresh server and a signed-in account.
     */
    private val setup = StorageTestSetup()

    @After
    fun stop() = setup.server.stop()

    @Test
    fun storageTabListsTheRootFolderAsListOrGridAndRefreshes() {
        setup.server.putFile(setup.login, "Documents/report.pdf", ByteArray(2048), "application/pdf")
        // putFile returns the new node, which is passed straight to share, so only notes.txt is
        // shared.
        setup.server.share(setup.login, setup.server.putFile(setup.login, "notes.txt", "hello".toByteArray(), "text/plain"))
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { texts(root).containsAll(listOf("Documents", "notes.txt")) }
            // The five-byte text file shows its size at the start of its subtitle; the part after
            // the dash is not checked.
            assertTrue(texts(root).any { it.startsWith("5 B – ") })
            // Only the shared file shows the share marker, and the folder's marker is hidden.
            assertEquals(View.VISIBLE, row(root, "notes.txt").itemView.findViewById<View>(R.id.file_share_status).visibility)
            assertEquals(View.GONE, row(root, "Documents").itemView.findViewById<View>(R.id.file_share_status).visibility)

            shadowOf(activity).clickMenuItem(R.id.menu_switch_view)
            val list = root.findViewById<RecyclerView>(android.R.id.list)
            // Switching the view gives the list a grid layout manager.
            waitFor { list.layoutManager is GridLayoutManager }

            setup.server.putFile(setup.login, "later.txt", "new".toByteArray(), "text/plain")
            // Refreshes by hand: sets the spinner and calls onRefresh on the first child fragment
            // that listens for refreshes, as a swipe gesture would.
            root.findViewById<ThemedSwipeRefreshLayoutWithEmptyViewFix>(R.id.pull_refresh_list).let { swipe ->
                swipe.isRefreshing = true
                activity.currentMainFragment!!.childFragmentManager.fragments
                    .filterIsInstance<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>().first().onRefresh()
            }
            waitFor { "later.txt" in texts(root) }
            // In the current order, the file added later is listed before notes.txt.
            assertTrue(texts(root).indexOf("later.txt") < texts(root).indexOf("notes.txt"))

            shadowOf(activity).clickMenuItem(R.id.menu_sort_order)
            waitFor { ShadowDialog.getLatestDialog() != null }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
            waitFor { texts(root).indexOf("later.txt") > texts(root).indexOf("notes.txt") }
        }
    }

    @Test
    fun openingAFolderShowsItsContentBackGoesUpAndAFileOpensInAnotherApp() {
        // The empty file gives the empty subfolder a node on the server, so the folder shows up.
        setup.server.putFile(setup.login, "Photos/empty/.keep", ByteArray(0))
        setup.server.putFile(setup.login, "Photos/beach.txt", "sand and sea".toByteArray(), "text/plain")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "Photos" in texts(root) }
            clickRow(root, "Photos")
            // The folder's name stays among the shown texts next to its content.
            waitFor { texts(root).containsAll(listOf("Photos", "beach.txt", "empty")) }

            clickRow(root, "beach.txt")
            // A tap on a file starts a view intent for another app instead of opening the file in
            // place.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("text/plain", intent.type)
            // The intent's URI must be readable through the content resolver and return the file's
            // content.
            assertEquals("sand and sea", activity.contentResolver.openInputStream(intent.data!!)!!.reader().readText())

            // Back leaves the folder for the root, titled All files, and the list stays visible.
            activity.onBackPressedDispatcher.onBackPressed()
            waitFor { "Documents" !in texts(root) && "All files" in texts(root) && "beach.txt" !in texts(root) }
            assertEquals(View.VISIBLE, root.findViewById<RecyclerView>(android.R.id.list).visibility)
        }
    }

    @Test
    fun theToolbarsUpArrowGoesUpAFolderAndAtTheRootTheHamburgerOpensTheDrawer() {
        setup.server.putFile(setup.login, "Recipes/Breads/rye.txt", "rye".toByteArray(), "text/plain")
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            val toolbar = activity.binding.toolbar
            // The drawer icon's progress is 1 when it is drawn as an arrow and lower when it is a
            // hamburger.
            val arrow = { (toolbar.navigationIcon as DrawerArrowDrawable).progress == 1f }
            // Finds the toolbar's navigation button as the image button whose drawable is the
            // navigation icon, then taps it.
            val tapNavigation = { (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton && it.drawable === toolbar.navigationIcon }.performClick() }
            waitFor { "Recipes" in texts(root) && toolbar.title == "All files" }
            assertFalse(arrow())
            clickRow(root, "Recipes")
            waitFor { "Breads" in texts(root) }
            clickRow(root, "Breads")
            // Two levels deep, the title names the current folder and the icon is the arrow.
            waitFor { "rye.txt" in texts(root) && toolbar.title == "Breads" && arrow() }

            // Each tap goes up one folder; at the root, the icon turns back into the hamburger.
            tapNavigation()
            waitFor { "Breads" in texts(root) && toolbar.title == "Recipes" && arrow() }
            tapNavigation()
            waitFor { "Recipes" in texts(root) && toolbar.title == "All files" && !arrow() }
            // Going up to the root must not open the drawer.
            assertFalse(activity.isDrawerOpened)

            // At the root, the same button opens the drawer instead.
            tapNavigation()
            // No frames are drawn here: computeScroll stands for those that slide the drawer in.
            waitFor {
                // Each poll advances the looper by 100 ms, so the drawer's timed steps come due.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                activity.binding.drawerLayout.computeScroll()
                activity.isDrawerOpened
            }
        }
    }

    @Test
    fun backOnTheMailTabTheDrawerListsTheFoldersAndTheToolbarNamesTheFolder() {
        // Starts on the mail tab, without selecting storage.
        Robolectric.buildActivity(HostActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val drawer = activity.binding.navigationDrawerContainer
            val tabs = activity.binding.bottomNavigationLinearLayout
            activity.binding.drawerLayout.openDrawer(drawer, false)
            waitFor { "Sent" in texts(drawer) && activity.supportActionBar?.title == "Inbox" }
            StorageTestSetup.showStorageTab(activity)
            waitFor { activity.supportActionBar?.title == "All files" }

            // Item 0 is the mail tab. Going back to it must restore the account address and the
            // mail folders in the drawer, and the Inbox title.
            tabs.selectedItemId = tabs.menu.getItem(0).itemId
            activity.binding.drawerLayout.openDrawer(drawer, false)
            waitFor { texts(drawer).containsAll(listOf(setup.login, "Inbox", "Sent")) && activity.supportActionBar?.title == "Inbox" }
        }
    }

    @Test
    fun theStorageTabFollowsTheAccountChosenInTheMailDrawer() {
        setup.server.putFile(setup.login, "anna.txt", "a".toByteArray(), "text/plain")
        // A second account with a 1 GB quota, whose files lie in a folder.
        setup.server.createAccount("ben@example.com", 1024L * 1024 * 1024)
        setup.server.putFile("ben@example.com", "Docs/ben.txt", "b".toByteArray(), "text/plain")
        // Built without use; this activity only starts the sign-in of the second account from its
        // drawer.
        val first = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        first.binding.drawerLayout.openDrawer(first.binding.navigationDrawerContainer, false)
        waitFor { "Add an account" in texts(first.binding.navigationDrawerContainer) }
        textView(first.binding.navigationDrawerContainer, "Add an account")!!.performClick()
        // Signs the second account in on the screen that the drawer row started.
        val ben = setup.signIn("ben@example.com", screen = shadowOf(first).nextStartedActivity)
        // the wizard ends in the host on the new account
        val intent = LoginModule.loginModuleAdapter.getHostActivityIntent(ben.uuid)
        Robolectric.buildActivity(HostActivity::class.java, intent).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            val drawer = activity.binding.navigationDrawerContainer
            activity.binding.drawerLayout.openDrawer(drawer, false)
            // The new host opens on the second account, so its 1 GB quota and its root folder
            // show.
            waitFor { "1 GB storage" in texts(drawer) && "Docs" in texts(root) }
            clickRow(root, "Docs")
            waitFor { "ben.txt" in texts(root) }

            // the stand-in answers nothing while held, so anna's root is still being refreshed: ben's refresh must not make it empty
            synchronized(setup.server) {
                chooseInMailDrawer(activity, setup.login)
                StorageTestSetup.showStorageTab(activity)
                waitFor { texts(root).any { it == "Loading folder content…" || it == "This folder is empty" } }
                // The folder may show as loading, but it must not be reported empty before its
                // content arrives.
                assertFalse("This folder is empty" in texts(root))
            }
            activity.binding.drawerLayout.openDrawer(drawer, false)
            // Afterwards, only the first account's quota and files show, and none of the second
            // account's.
            waitFor { "2 GB storage" in texts(drawer) && "anna.txt" in texts(root) && texts(root).none { it == "ben.txt" || it == "Docs" } }
        }
    }

    @Test
    fun anAccountWithoutStorageChosenInTheMailDrawerShowsNoFiles() {
        setup.server.putFile(setup.login, "anna.txt", "a".toByteArray(), "text/plain")
        // Adds a second account with no storage endpoint next to the first one.
        setup.signIn("carl@example.com", withStorage = false)
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val activity = controller.get()
            val root = activity.window.decorView
            waitFor { "anna.txt" in texts(root) }

            chooseInMailDrawer(activity, "carl@example.com")
            StorageTestSetup.showStorageTab(activity)
            // Choosing that account shows the load error and drops the previous account's files.
            waitFor { "The content could not be loaded" in texts(root) && "anna.txt" !in texts(root) }
            activity.binding.drawerLayout.openDrawer(activity.binding.navigationDrawerContainer, false)
            waitFor { "This account has no online storage" in texts(activity.binding.navigationDrawerContainer) }
        }
    }

    /**
     * Searches depth first for a text view whose text matches exactly, returning the first match
     * or null.
     */
    private fun textView(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    /** On the mail tab, taps [address] in the drawer's account list and waits until the host has it. */
    private fun chooseInMailDrawer(activity: HostActivity, address: String) {
        // Item 0 is the mail tab, whose drawer lists the accounts.
        val tabs = activity.binding.bottomNavigationLinearLayout
        tabs.selectedItemId = tabs.menu.getItem(0).itemId
        val drawer = activity.binding.navigationDrawerContainer
        activity.binding.drawerLayout.openDrawer(drawer, false)
        waitFor { address in texts(drawer) }
        textView(drawer, address)!!.performClick()
        // Returns only once the host's selected account has this address.
        waitFor { ComponentProvider.getApplicationComponent().hostApi.currentSelectedAccount?.email == address }
    }

    @Test
    fun anEmptyFolderShowsTheEmptyPanel() {
        Robolectric.buildActivity(HostActivity::class.java).setup().also { StorageTestSetup.showStorageTab(it.get()) }.use { controller ->
            val root = controller.get().window.decorView
            waitFor { "This folder is empty" in texts(root) }
            // An empty folder hides the list itself, not just its rows.
            assertEquals(View.GONE, root.findViewById<RecyclerView>(android.R.id.list).visibility)
        }
    }
}

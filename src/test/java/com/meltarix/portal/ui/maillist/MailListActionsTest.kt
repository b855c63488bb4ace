/*
 * Drives the rows of the mail tab against a test mail server and checks that each action reaches
 * the list, the local database and the server. Each test seeds the server through the fixture,
 * signs in and starts the host through MailTab. It then waits on the main looper with waitFor
 * until the list, the stored mail or the server mail reaches the expected state. Swipes go
 * straight to the list's ItemTouchHelper callback. The snackbar action, the star, the selection
 * menu and the empty-trash button are clicked on their views.
 */
package com.meltarix.portal.ui.maillist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.testutil.MailServerFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Acting on the rows: swipe to delete with undo, star, read and unread, and emptying the trash. */
@RunWith(RobolectricTestRunner::class)
class MailListActionsTest {
    /**
     * JUnit rule holding the mail server, the app component and the sign-in. It must be declared
     * above tab, because MailTab receives it while the properties are initialised in order.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * Delivers one mail per subject, each a minute older than the one before, so the first subject
     * is the newest. It then signs in, starts the host and waits until the list shows the subjects
     * in exactly that order. Example: for ("Keep me", "Swipe me") the dates are now and now - 60
     * 000 ms, so Keep me must sit above Swipe me.
     */
    private fun startWith(vararg subjects: String) {
        val now = System.currentTimeMillis()
        subjects.forEachIndexed { i, subject ->
            fixture.server.deliverMail(fixture.address, subject, "Text of $subject", internalDate = now - i * 60_000L)
        }
        tab.signIn()
        tab.start()
        tab.waitForSubjects(*subjects)
    }

    /** Swipes the row of [subject] away as the list's touch helper does at the end of a swipe. */
    private fun swipe(subject: String) {
        val row = tab.rowOf(subject)
        // ItemTouchHelper attaches itself to the recycler as an item decoration, so it is found
        // among the decorations; single() fails the test if there is none or more than one.
        val helper = (0 until tab.recycler.itemDecorationCount).map { tab.recycler.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        // The callback is held in a private field of ItemTouchHelper, so it is read by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
        val holder = tab.recycler.getChildViewHolder(row)
        // Non-zero movement flags mean the row may be swiped at all; without this check onSwiped
        // would also act on a row the user could not swipe.
        assertTrue(callback.getMovementFlags(tab.recycler, holder) != 0)
        // Invokes the end of a leftward swipe directly, with no touch events and no animation.
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
    }

    /**
     * The snackbar sits outside the fragment's own views, so its text is searched from the root
     * view; the result is null while no snackbar is shown.
     */
    private fun snackbarText(): TextView? =
        tab.list.requireView().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)

    @Test
    fun swipedMailIsDeletedAndUndoBringsItBack() {
        startWith("Keep me", "Swipe me")
        swipe("Swipe me")
        tab.waitForSubjects("Keep me")
        tab.waitFor { snackbarText()?.isShown == true }
        // The count is 1 because exactly one row was swiped.
        assertEquals("1 mail deleted", snackbarText()!!.text.toString())

        // The undo action must put the row back and make the server move the mail back into INBOX.
        tab.list.requireView().rootView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        tab.waitForSubjects("Keep me", "Swipe me")
        tab.waitFor { tab.serverMail("Swipe me").folderId == fixture.server.account(fixture.address).folder("INBOX").id }
    }

    @Test
    fun swipedMailEndsInTheTrashOnTheServer() {
        startWith("Keep me", "Swipe me")
        swipe("Swipe me")
        tab.waitForSubjects("Keep me")
        // The mail must end up in the server's TRASH folder and also among the mails the fixture
        // reports for folder type 3, the type the trash test below opens.
        val trash = fixture.server.account(fixture.address).folder("TRASH").id
        tab.waitFor { tab.serverMail("Swipe me").folderId == trash }
        tab.waitFor { fixture.mails(tab.folderId(3)).any { it.subject == "Swipe me" } }
    }

    @Test
    fun starReadAndUnreadReachTheDatabaseAndTheServer() {
        startWith("Plain")
        // Precondition: the mail starts unstarred, so the click below has something to change.
        assertFalse(tab.storedMail("Plain").isStarred)

        // One star click must reach the stored mail, the server's flagged bit and the adapter's
        // item. Afterwards the button's description offers the opposite action.
        tab.rowOf("Plain").findViewById<View>(R.id.mail_list_star).performClick()
        tab.waitFor { tab.storedMail("Plain").isStarred }
        tab.waitFor { tab.serverMail("Plain").flagged }
        tab.waitFor { tab.mails.single().isStarred }
        assertEquals(tab.host.getString(R.string.mark_as_not_starred), tab.rowOf("Plain").findViewById<View>(R.id.mail_list_star).contentDescription)

        // selection mode: a long press selects the row, "mark as read" and "mark as unread" act on it
        tab.rowOf("Plain").performLongClick()
        tab.waitFor { tab.list.selectionActionMode != null }
        // toggle_read flips the read state of the selected row; this first call turns the unread
        // mail into a read one.
        tab.list.selectionActionMode!!.menu.performIdentifierAction(R.id.toggle_read, 0)
        tab.waitFor { !tab.storedMail("Plain").isUnread }
        tab.waitFor { tab.serverMail("Plain").seen }
        tab.waitFor { tab.mails.single().isMarkedAsRead }

        // The action mode closes after the first toggle, so a second long press opens it again;
        // the same toggle then flips the mail back to unread.
        tab.rowOf("Plain").performLongClick()
        tab.waitFor { tab.list.selectionActionMode != null }
        tab.list.selectionActionMode!!.menu.performIdentifierAction(R.id.toggle_read, 0)
        tab.waitFor { tab.storedMail("Plain").isUnread }
        tab.waitFor { !tab.serverMail("Plain").seen }
    }

    @Test
    fun trashShowsTheEmptyFolderHeaderAndIsEmptiedOnTheServer() {
        // The only mail is in TRASH and is delivered before sign-in, so the first sync already
        // finds it.
        fixture.server.deliverMail(fixture.address, "Old stuff", "gone soon", folderType = "TRASH")
        tab.signIn()
        // Sets the trash folder's expiry to 30 before the host starts. Both the header above the
        // rows and the empty view later must show that number.
        tab.component.folderDao.updateFolderExpireDate(tab.folderId(3), 30)
        tab.start(tab.folderIntent(3))
        tab.waitForSubjects("Old stuff")
        tab.waitFor { tab.texts(tab.recycler).any { it.contains("30") } }

        // The empty-folder button lives in the header inside the recycler, not in the fragment's
        // own layout.
        tab.recycler.findViewById<View>(R.id.empty_folder_button).performClick()
        // The server's TRASH folder must be emptied first, then the local list; the empty view
        // shows only once no rows are left.
        tab.waitFor { fixture.server.account(fixture.address).mailsIn(fixture.server.account(fixture.address).folder("TRASH").id).isEmpty() }
        tab.waitFor { tab.mails.isEmpty() }
        val emptyView = tab.list.requireView().findViewById<View>(R.id.mail_list_empty_view)
        tab.waitFor { emptyView.isShown }
        assertTrue(tab.texts(emptyView).any { it.contains("30") })
    }
}

/*
 * Checks the orders list of the smart inbox against orders placed on the mail server. order
 * delivers a mail dated minutesAgo before a fixed now and registers an order for it; openOrders
 * signs in, turns tracking on, starts the tab, selects folder type 11 and waits until the child
 * fragment is a ShoppingListFragment with a view. The getters re-read fragment, list and adapter
 * on every access, so they follow the current screen and only work after openOrders. Tests then
 * drive filters, paging and swipe-to-delete and poll until the shown shops match.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipments
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import standin.mailserver.MailServer
import java.time.Duration

/** The orders tab: the orders and parcels the server knows for the account's mails. */
@RunWith(RobolectricTestRunner::class)
class OrdersTabTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)
    /**
     * Taken once per test, so every order date is relative to the same instant.
     */
    private val now = System.currentTimeMillis()

    private val fragment get() = tab.mainFragment.childFragmentManager.findFragmentById(R.id.fragment_container)
    private val orders get() = fragment as ShoppingListFragment
    private val recycler get() = orders.requireView().findViewById<RecyclerView>(R.id.shopping_list)
    private val shown: List<Any> get() = (recycler.adapter as ShoppingRecyclerViewAdapter).currentList
    private val shops get() = shown.filterIsInstance<Order>().map { it.shopName }

    /**
     * internalDate is now − minutesAgo × 60 000; for 30 minutes that is 1 800 000 ms earlier. also
     * returns the delivered mail so a test can follow its folder.
     */
    private fun order(shop: String, minutesAgo: Int, seen: Boolean = true, attachment: Boolean = false, parcels: List<MailServer.Shipment> = emptyList()) =
        fixture.server.deliverMail(
            fixture.address, "Your order at $shop", "Thanks", internalDate = now - minutesAgo * 60_000L,
            attachments = if (attachment) listOf(MailServer.Attach("invoice.pdf", "application/pdf", byteArrayOf(1))) else emptyList(),
        ).also {
            // The read state is set on the mail before the order that refers to it is added.
            it.seen = seen
            fixture.server.addOrder(fixture.address, shop, "Order at $shop", listOf(it), parcels)
        }

    private fun openOrders() {
        tab.signIn()
        tab.turnOnSmartInbox(packageTracking = true)
        tab.start()
        tab.mainFragment.folderSelectedListener.onFolderSelected(tab.account.id, Folder(tab.folderId(11), false), 11)
        // The view check waits until the fragment has created its view, since the getters below
        // call requireView.
        tab.waitFor { fragment is ShoppingListFragment && fragment!!.view != null }
    }

    /**
     * Each poll moves the main looper clock on by 500 ms, so delayed posts such as snackbar
     * animations run; idling alone would not move time forward.
     */
    private fun waitAnimated(done: () -> Boolean) = tab.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        done()
    }

    @Test
    fun ordersTabListsTheOrdersNewestFirstWithTheirParcels() {
        order("Older shop", 30)
        order("Newer shop", 5, parcels = listOf(MailServer.Shipment("DHL", null, "https://track.example.org/1", "IN_TRANSIT", emptyList())))
        val parcelMail = fixture.server.deliverMail(fixture.address, "Your parcel", "On its way")
        fixture.server.addOrder(fixture.address, null, null, emptyList(), listOf(MailServer.Shipment("UPS", null, null, "DELIVERED", listOf(parcelMail.id))))
        openOrders()

        // Newest first: the order from 5 minutes ago comes before the one from 30.
        tab.waitFor { shops == listOf("Newer shop", "Older shop") }
        // The order with no shop and no mails of its own, holding only the delivered parcel, is
        // shown first as a Shipments item rather than an Order.
        assertTrue(shown.first() is Shipments)
        // Lays the list out so the recycler binds its rows and their texts can be read.
        tab.layout()
        val texts = tab.texts(recycler)
        assertTrue(texts.toString(), texts.containsAll(listOf("Parcels", "UPS: DELIVERED", "Newer shop", "Order at Newer shop\nDHL: IN_TRANSIT")))
    }

    @Test
    fun filtersKeepUnreadOrAttachmentOrdersAndAnEmptyResultShowsTheEmptyView() {
        order("Read with invoice", 1, attachment = true)
        order("Unread", 2, seen = false)
        order("Read", 3)
        openOrders()
        tab.waitFor { shops.size == 3 }

        // The unread filter leaves the one unseen order.
        orders.onOptionsItemSelected(RoboMenuItem(R.id.shopping_list_menu_filter_unread))
        tab.waitFor { shops == listOf("Unread") }
        // Adding the attachment filter leaves nothing, because the unread order has no attachment,
        // so the empty view replaces the hidden list.
        orders.onOptionsItemSelected(RoboMenuItem(R.id.shopping_list_menu_filter_attachments))
        tab.waitFor { orders.requireView().findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, recycler.visibility)

        // Passing the unread item as already checked turns that filter off, leaving only the
        // attachment filter, which the invoice order matches.
        orders.onOptionsItemSelected(RoboMenuItem(R.id.shopping_list_menu_filter_unread).apply { isChecked = true })
        tab.waitFor { shops == listOf("Read with invoice") && recycler.visibility == View.VISIBLE }
    }

    @Test
    fun furtherPagesLoadWhenTheListIsScrolledToItsEnd() {
        // Shop 0 is 0 minutes old and so newest, making the expected order Shop 0 through Shop 24.
        repeat(25) { order("Shop $it", it) }
        openOrders()
        // The first page holds 20 orders.
        tab.waitFor { shops.size == 20 }

        // The scroll is repeated on each poll, since the last item may change while the remaining
        // 5 orders load.
        tab.waitFor {
            recycler.scrollToPosition(shown.size - 1)
            shops.size == 25
        }
        assertEquals((0 until 25).map { "Shop $it" }, shops)
    }

    @Test
    fun deletedOrderMovesItsMailsToTheTrashUntilUndone() {
        order("Kept", 1)
        val mail = order("Deleted", 2)
        openOrders()
        tab.waitFor { shops == listOf("Kept", "Deleted") }
        val account = fixture.server.account(fixture.address)
        val inbox = mail.folderId

        tab.layout()
        // Position 1 is the older order, Deleted.
        orders.onSwiped(recycler.findViewHolderForAdapterPosition(1)!!)
        tab.waitFor { shops == listOf("Kept") && mail.folderId == account.folder("TRASH").id }
        // The snackbar text appears only after its animation runs, hence the advancing clock.
        waitAnimated { tab.texts(orders.requireView()).contains("1 order deleted") }

        // Undo is done through the snackbar's action view; the mail must return to its earlier
        // folder and the order to the list.
        orders.requireView().findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitAnimated { mail.folderId == inbox && shops == listOf("Kept", "Deleted") }
    }
}

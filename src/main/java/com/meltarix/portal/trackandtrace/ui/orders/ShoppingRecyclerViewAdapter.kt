/*
 * Shows the orders list with one row layout for every kind of item. The shown list is rebuilt from
 * three parts: an optional PCL message on top, the shippables passed in, and a retry row after a
 * failed further page. Changing any part submits the whole list again. Binding a row also tells a
 * paged list which index is being read, so reaching its end loads the next page.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.ui.PCLActionDelegate
import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipments
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.paging.Status
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ShipmentRepresentation
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.ShippablePagedList
import com.meltarix.portal.ui.utils.MailTimeFormatter

class ShoppingRecyclerViewAdapter(
    private val pclActionDelegate: PCLActionDelegate,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val onItemClick: (ShoppingListItemClickType) -> Unit,
    private val orderConverter: OrderConverter,
    private val showAttachments: Boolean,
    private val attachmentClickListener: MailListAttachmentView.ClickListener,
    private val mailTimeFormatter: MailTimeFormatter,
    private val onCarrierLinkClicked: (String?, String?, String?) -> Unit,
    private val onRetry: () -> Unit,
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF) {
    /**
     * The three parts of the shown list; items holds only what callers submitted.
     */
    private var pclMessage: PCLMessage? = null
    private var items: List<Any> = emptyList()
    private var failedPage: NetworkState? = null

    /**
     * Keeps the submitted list so the PCL and retry rows can be put around it again later.
     */
    override fun submitList(list: List<Any>?, commitCallback: Runnable?) {
        items = list.orEmpty()
        super.submitList(withPcl(), commitCallback)
    }

    /**
     * For example, a message, three shippables and a failed page give five rows, at positions 0, 1
     * to 3 and 4.
     */
    private fun withPcl(): List<Any> = listOfNotNull(pclMessage) + items + listOfNotNull(failedPage)

    /** A further page that failed shows a row that asks for it again. */
    fun setNetworkState(state: NetworkState) {
        // Only a failed state is kept; a running or successful state removes the retry row.
        failedPage = state.takeIf { it.status == Status.FAILED }
        // Calls super so that items stays as it was submitted.
        super.submitList(withPcl())
    }

    fun setPclMessage(message: PCLMessage?) {
        pclMessage = message
        super.submitList(withPcl())
    }

    fun closePcl() = setPclMessage(null)

    /**
     * Only an Order is returned; shipments, the message and the retry row give null.
     */
    fun getShippableAtPosition(position: Int): Shippable? = currentList.getOrNull(position) as? Order

    /**
     * Each shipment gives "carrier: state", or only the carrier when the state is null, and
     * shipments are joined by line breaks.
     */
    private fun shipmentsText(shipments: List<ShipmentRepresentation>) =
        shipments.joinToString("\n") { listOfNotNull(it.carrier, it.trackingState).joinToString(": ") }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shopping_list_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.shopping_item_title)
        val text = holder.itemView.findViewById<TextView>(R.id.shopping_item_text)
        // Holders are reused, so the old listener is cleared first and a row without a tap keeps
        // none. Next, subtracting the message row gives an index into items: with a message,
        // position 3 reads index 2, and the retry row falls outside and is skipped.
        holder.itemView.setOnClickListener(null)
        (position - (if (pclMessage == null) 0 else 1)).takeIf { it in items.indices }?.let { (items as? ShippablePagedList)?.loadAround(it) }
        when (val item = getItem(position)) {
            is PCLMessage -> {
                title.text = item.title
                text.text = item.text
                holder.itemView.setOnClickListener { pclActionDelegate.onCloseClicked(item) }
            }
            is Order -> {
                val order = orderConverter.convertOrderToRepresentation(item)
                title.text = order.shopName
                // With no description and no shipments the text is empty, which hides it below.
                text.text = listOfNotNull(order.orderDescription, shipmentsText(order.shipments).ifEmpty { null }).joinToString("\n")
                holder.itemView.setOnClickListener { onItemClick(ShoppingListItemClickType.ShoppingItem(order.mailUids)) }
            }
            is Shipments -> {
                val shipments = orderConverter.convertToShippableRepresentation(item).provideShipments()
                title.setText(R.string.my_orders_shipments)
                text.text = shipmentsText(shipments)
                // Only the first shipment's link is used; when there are no shipments the row has
                // no tap.
                shipments.firstOrNull()?.let { shipment ->
                    holder.itemView.setOnClickListener { onCarrierLinkClicked(shipment.trackingGenericUrl, shipment.carrier, null) }
                }
            }
            is NetworkState -> {
                title.setText(R.string.my_orders_error_loading_order)
                text.setText(R.string.my_orders_retry)
                holder.itemView.setOnClickListener { onRetry() }
            }
            is EmptyOrder -> {
                title.setText(R.string.my_orders_title)
                text.setText(R.string.my_orders_empty)
            }
        }
        // Hides the second line whenever binding left it empty.
        text.visibility = if (text.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private companion object {
        /**
         * Rows count as the same only when they are equal, so an item whose fields change is
         * removed and inserted rather than updated in place.
         */
        val DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}

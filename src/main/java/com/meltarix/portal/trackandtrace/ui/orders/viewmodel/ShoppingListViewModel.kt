/*
 * Keeps the state of the orders list: the active filters, the pages loaded so far, the offset of
 * the next page and the orders whose deletion can still be undone. refreshShoppingItems loads the
 * first page, and each published list calls loadNextPage when it is read near its end. A
 * generation counter drops the results of loads that a newer refresh has overtaken. publish hides
 * orders awaiting undo without removing them from the loaded pages. executeUndoableActions shows
 * them again, and resetUndoableActions removes them for good.
 */
package com.meltarix.portal.trackandtrace.ui.orders.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepository
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.trackandtrace.paging.Status
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.pcl.PclLocation
import com.meltarix.portal.trackandtrace.MailItemClickData
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListAutoScrollHandlerState
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class OrderFilter {
    UNREAD,
    ATTACHMENTS,
}

/** The loaded pages; reading near the end asks for the next page, as a paged list does. */
class ShippablePagedList(items: List<Shippable>, private val onNearEnd: () -> Unit) : List<Shippable> by items {
    /**
     * With 10 items, index 7 or above asks for the next page; loadNextPage ignores repeats while
     * one is loading.
     */
    fun loadAround(index: Int) {
        if (index >= size - PREFETCH_DISTANCE) onNearEnd()
    }

    private companion object {
        const val PREFETCH_DISTANCE = 3
    }
}

class ShoppingListViewModel(
    val accountId: Long,
    private val pclMessageProvider: MailPclMessageProvider,
    private val repository: TrackAndTraceRepository,
    private val trackAndTraceAdapter: TrackAndTraceModuleAdapter,
) : ViewModel() {
    /**
     * Keeps which mails were starred so undoing can restore the stars.
     */
    private class Undoable(val order: Order, val starredMailUids: List<String>)

    private val filters = mutableSetOf<OrderFilter>()
    private var loaded = listOf<Shippable>()
    /**
     * Null when there is no further page, which stops loadNextPage.
     */
    private var nextOffset: Int? = null
    /**
     * Each refresh raises it, and a load whose generation is no longer current discards its
     * result.
     */
    private var generation = 0
    private var pageLoading = false
    private val undoables = mutableListOf<Undoable>()

    val shoppingItems = MutableLiveData<List<Shippable>>()
    val refreshState = MutableLiveData<NetworkState>()
    /**
     * Exposed as read-only but written by casting back to MutableLiveData.
     */
    val networkState: LiveData<NetworkState> = MutableLiveData()
    val pclMessageLiveData = MutableLiveData<PCLMessage?>()
    val pclMessageCloseLiveData = MutableLiveData<Event<Boolean>>()
    val mailItemClickLiveData = MutableLiveData<Event<MailItemClickData>>()
    val undoablesLiveData = MutableLiveData<List<Shippable>>()
    val lastSynced = MutableLiveData(0L)
    val ordersFilterLiveData = MutableLiveData<Set<OrderFilter>>(emptySet())
    val shoppingListAutoScrollHandlerState = ShoppingListAutoScrollHandlerState()

    /** Loads the first page again; pages loaded before are dropped. */
    fun refreshShoppingItems() {
        val current = ++generation
        // Cleared so the new list can page at once, while a page load still running from before is
        // discarded by the generation check. Setting the network state to success then removes a
        // retry row left from a failed page.
        pageLoading = false
        (networkState as MutableLiveData).value = NetworkState(Status.SUCCESS)
        refreshState.value = NetworkState(Status.RUNNING)
        // Filter names are copied now, so a later change does not alter this request.
        val activeFilters = filters.map { it.name }
        viewModelScope.launch {
            val page = runCatching { withContext(Dispatchers.IO) { repository.loadPage(accountId, activeFilters, 0) } }
            if (current != generation) return@launch
            page.onSuccess {
                loaded = it.items
                nextOffset = it.nextOffset
                publish()
                // Set only after a successful refresh.
                lastSynced.value = System.currentTimeMillis()
                refreshState.value = NetworkState(Status.SUCCESS)
            }.onFailure { refreshState.value = NetworkState(Status.FAILED, it) }
        }
    }

    private fun loadNextPage() {
        // Nothing happens without a next offset or while a page is loading.
        val offset = nextOffset ?: return
        if (pageLoading) return
        pageLoading = true
        val current = generation
        val activeFilters = filters.map { it.name }
        (networkState as MutableLiveData).value = NetworkState(Status.RUNNING)
        viewModelScope.launch {
            val page = runCatching { withContext(Dispatchers.IO) { repository.loadPage(accountId, activeFilters, offset) } }
            // A stale page leaves pageLoading alone, since the refresh that outdated it has
            // already reset it.
            if (current != generation) return@launch
            pageLoading = false
            page.onSuccess {
                // For example, 20 loaded items plus a page of 20 give 40, and the next offset
                // comes with the page.
                loaded = loaded + it.items
                nextOffset = it.nextOffset
                publish()
                networkState.value = NetworkState(Status.SUCCESS)
            }.onFailure { networkState.value = NetworkState(Status.FAILED, it) }
        }
    }

    private fun publish() {
        val hidden = undoables.map { it.order.orderId }.toSet()
        // A new paged list each time, bound to loadNextPage.
        shoppingItems.value = ShippablePagedList(loaded.filterNot { it is Order && it.orderId in hidden }) { loadNextPage() }
    }

    /** A failed further page is asked for again; else the list is loaded again. */
    fun retry() {
        // Retries the failed page when there is one; otherwise loads the list from the start.
        if (networkState.value?.status == Status.FAILED) loadNextPage() else refreshShoppingItems()
    }

    fun loadPcl() {
        pclMessageLiveData.value = pclMessageProvider.loadPclFromLocalDatabase(accountId, PclLocation.ORDERS).value
    }

    fun changeFilter(filter: OrderFilter, enabled: Boolean) {
        // Filters form a set, so enabling one twice changes nothing; every call reloads from the
        // first page.
        if (enabled) filters.add(filter) else filters.remove(filter)
        ordersFilterLiveData.value = filters.toSet()
        refreshShoppingItems()
    }

    /** Moves the order's mails to the trash; [executeUndoableActions] brings them back. */
    fun deleteShippable(shippable: Shippable) {
        // Anything other than an order is ignored.
        val order = shippable as? Order ?: return
        viewModelScope.launch {
            // Starred uids are read before the mails are deleted, so undo can star them again.
            val starred = withContext(Dispatchers.IO) {
                repository.starredMailUids(accountId, order.mailUids).also { trackAndTraceAdapter.deleteMailsByUid(accountId, order.mailUids) }
            }
            // Runs on the main thread after the deletion, so the order is hidden only once its
            // mails are gone.
            undoables += Undoable(order, starred)
            publish()
            undoablesLiveData.value = undoables.map { it.order }
        }
    }

    /** Brings the deleted orders' mails back and shows the orders again at their place. */
    fun executeUndoableActions() {
        val undone = undoables.map { it.order }
        val starred = undoables.map { it.starredMailUids }
        undoables.clear()
        undoablesLiveData.value = emptyList()
        // Deleted orders normally stay in loaded, hidden only by publish, so this adds back just
        // those a refresh has dropped since. The list is then sorted by modification time, newest
        // first, with items lacking one on top: 300 and 100 plus 200 give 300, 200, 100.
        loaded = (loaded + undone.filter { it !in loaded }).sortedByDescending { (it as? Order)?.orderModificationTimestamp ?: Long.MAX_VALUE }
        publish()
        viewModelScope.launch(Dispatchers.IO) {
            // starred lines up with undone by index, since both were mapped from undoables in the
            // same order.
            undone.forEachIndexed { i, order -> trackAndTraceAdapter.undoMailDeletion(accountId, order.mailUids, starred[i]) }
        }
    }

    /**
     * Removes the pending orders from the loaded pages so a later publish does not show them; no
     * publish is needed now, as they are already hidden.
     */
    fun resetUndoableActions() {
        val removed = undoables.map { it.order.orderId }.toSet()
        loaded = loaded.filterNot { it is Order && it.orderId in removed }
        undoables.clear()
        undoablesLiveData.value = emptyList()
    }

    fun getMailItemClickData(folderId: Long, mailId: Long) {
        // The list of mail uuids is always empty here.
        mailItemClickLiveData.value = Event(MailItemClickData(folderId, mailId, emptyList()))
    }

    fun setFavoriteState(mailId: Long, state: Boolean) {
        // Runs on the IO dispatcher without waiting for or reporting the result.
        viewModelScope.launch(Dispatchers.IO) { trackAndTraceAdapter.setFavoriteState(accountId, mailId, state) }
    }

    fun trackCarrierLinkClick(provider: String?, shopName: String?) = Unit

    fun trackShipmentLogoShownForOrder(orderId: String) = Unit

    fun updateFolderLastVisitDate(folderId: Long) = Unit
}

class ShoppingListViewModelFactory(
    private val pclMessageProvider: MailPclMessageProvider,
    private val repository: TrackAndTraceRepository,
    private val trackAndTraceAdapter: TrackAndTraceModuleAdapter,
) : ViewModelProvider.Factory {
    /**
     * Stays -1 until setAccountId is called, so it must be set before the provider first creates
     * the view model.
     */
    private var accountId = -1L

    fun setAccountId(accountId: Long) {
        this.accountId = accountId
    }

    /**
     * Ignores modelClass; only ShoppingListViewModel may be asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ShoppingListViewModel(accountId, pclMessageProvider, repository, trackAndTraceAdapter) as T
}

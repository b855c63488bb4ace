package com.meltarix.portal.trackandtrace.ui.orders.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.trackandtrace.paging.Status
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.pcl.PclLocation
import com.meltarix.portal.trackandtrace.MailItemClickData
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListAutoScrollHandlerState
import com.meltarix.portal.util.viewmodel.Event

enum class OrderFilter {
    UNREAD,
    ATTACHMENTS,
}

class ShoppingListViewModel(
    val accountId: Long,
    private val pclMessageProvider: MailPclMessageProvider,
    private val loadOrders: (Long, Set<OrderFilter>) -> List<Shippable>,
) : ViewModel() {
    private val filters = mutableSetOf<OrderFilter>()
    val shoppingItems = MutableLiveData<List<Any>>()
    val refreshState = MutableLiveData<NetworkState>()
    val networkState: LiveData<NetworkState> = refreshState
    val pclMessageLiveData = MutableLiveData<PCLMessage?>()
    val pclMessageCloseLiveData = MutableLiveData<Event<Boolean>>()
    val mailItemClickLiveData = MutableLiveData<Event<MailItemClickData>>()
    val undoablesLiveData = MutableLiveData<List<Shippable>>()
    val lastSynced = MutableLiveData(0L)
    val ordersFilterLiveData = MutableLiveData<Set<OrderFilter>>(emptySet())
    val shoppingListAutoScrollHandlerState = ShoppingListAutoScrollHandlerState()

    fun refreshShoppingItems() {
        refreshState.value = NetworkState(Status.RUNNING)
        shoppingItems.value = loadOrders(accountId, filters).ifEmpty { listOf(EmptyOrder) }
        lastSynced.value = System.currentTimeMillis()
        refreshState.value = NetworkState(Status.SUCCESS)
    }

    fun retry() = refreshShoppingItems()

    fun loadPcl() {
        pclMessageLiveData.value = pclMessageProvider.loadPclFromLocalDatabase(accountId, PclLocation.ORDERS).value
    }

    fun changeFilter(filter: OrderFilter, enabled: Boolean) {
        if (enabled) filters.add(filter) else filters.remove(filter)
        ordersFilterLiveData.value = filters.toSet()
        refreshShoppingItems()
    }

    fun deleteShippable(shippable: Shippable) {
        undoablesLiveData.value = undoablesLiveData.value.orEmpty() + shippable
        shoppingItems.value = shoppingItems.value.orEmpty().filterNot { it == shippable }
    }

    fun executeUndoableActions() {
        undoablesLiveData.value = emptyList()
        refreshShoppingItems()
    }

    fun resetUndoableActions() {
        undoablesLiveData.value = emptyList()
    }

    fun getMailItemClickData(folderId: Long, mailId: Long) {
        mailItemClickLiveData.value = Event(MailItemClickData(folderId, mailId, emptyList()))
    }

    fun setFavoriteState(mailId: Long, state: Boolean) = Unit

    fun trackCarrierLinkClick(provider: String?, shopName: String?) = Unit

    fun trackShipmentLogoShownForOrder(orderId: String) = Unit

    fun updateFolderLastVisitDate(folderId: Long) = Unit
}

class ShoppingListViewModelFactory(
    private val pclMessageProvider: MailPclMessageProvider,
    private val loadOrders: (Long, Set<OrderFilter>) -> List<Shippable>,
) : ViewModelProvider.Factory {
    private var accountId = -1L

    fun setAccountId(accountId: Long) {
        this.accountId = accountId
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ShoppingListViewModel(accountId, pclMessageProvider, loadOrders) as T
}

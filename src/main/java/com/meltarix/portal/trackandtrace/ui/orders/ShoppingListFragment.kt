/*
 * Shows the orders list of one account and folder as a paged RecyclerView, with pull-to-refresh,
 * swipe-to-delete with undo, filter menu items, carrier links and attachment previews. onCreate
 * injects dependencies and registers observers on ShoppingListViewModel, and newInstance supplies
 * the account and folder arguments it reads. onCreateView finds the views, onViewCreated builds
 * the adapter, swipe helper and auto-scroll handler, and onCreateOptionsMenu binds the filter
 * items. User actions go to the view model, and its results come back through those LiveData
 * observers to the adapter, the empty view, the toolbar and the snackbars. The folder, the loading
 * flag and the two snackbars are state shared across these callbacks.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.meltarix.android.pcl.ui.PCLActionCallback
import com.meltarix.android.pcl.ui.PCLActionDelegate
import com.meltarix.android.pcl.ui.UriBuilderWrapper
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.trackandtrace.paging.Status
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.android.mail.tracking.VisibleItemCallback
import com.meltarix.portal.android.mail.tracking.VisibleItemTracker
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.IntentHelper
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.trackandtrace.MailItemClickData
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.ShoppingListViewModel
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.ShoppingListViewModelFactory
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.EmptyView
import com.meltarix.portal.ui.attachment.preview.AttachmentGalleryActivity
import com.meltarix.portal.ui.maillist.data.EmptyViewData
import com.meltarix.portal.ui.maillist.view.MailSwipeRefreshLayout
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.main.TabSelectionListener
import com.meltarix.portal.ui.search.SearchMailActivity
import com.meltarix.portal.ui.utils.MailTimeFormatter
import de.web.mobile.android.mail.R
import javax.inject.Inject
import timber.log.Timber

class ShoppingListFragment :
    Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    PCLActionCallback,
    VisibleItemCallback,
    FolderIdProvider,
    AccountIdProvider,
    TabSelectionListener,
    MailListAttachmentView.ClickListener,
    SwipeHandlerCallback,
    AutoScrollStateProvider {

    @Inject
    lateinit var mailModuleTracker: MailModuleTracker

    @Inject
    lateinit var shoppingListViewModelFactory: ShoppingListViewModelFactory

    @Inject
    lateinit var mailPclMessageProvider: MailPclMessageProvider

    @Inject
    lateinit var mailRefresherProvider: MailRefresherProvider

    @Inject
    lateinit var orderConverter: OrderConverter

    @Inject
    lateinit var attachmentsPreviewMailListPreferences: AttachmentsPreviewMailListPreferences

    @Inject
    lateinit var contactBadgeHelper: ContactBadgeHelper

    @Inject
    lateinit var mailTimeFormatter: MailTimeFormatter

    @Inject
    lateinit var featureManager: FeatureManager
    /**
     * Created in onViewCreated, so it is null before the first view exists; callers use safe
     * calls.
     */
    private var autoScrollHandler: ShoppingListAutoScrollHandler? = null

    private lateinit var shoppingRecyclerview: RecyclerView
    private lateinit var pullToRefreshView: MailSwipeRefreshLayout
    private lateinit var emptyView: EmptyView
    private lateinit var viewModel: ShoppingListViewModel
    /**
     * Kept across view recreation (onViewCreated reuses an existing tracker), but it is added as a
     * scroll listener to each new RecyclerView.
     */
    private var visibleItemTracker: VisibleItemTracker? = null
    /**
     * Null until onViewCreated, so observers registered in onCreate reach it only through safe
     * calls.
     */
    private var shoppingListAdapter: ShoppingRecyclerViewAdapter? = null
    /**
     * Stays InvalidFolder until setUpViewModel reads the folder argument.
     */
    private var folder = Folder.InvalidFolder
    /**
     * Mirrors the last refresh state so onSwipeAbortedOrFinished can restore the spinner after a
     * swipe gesture.
     */
    private var isShoppingListLoading = false
    /**
     * Reused while it is shown or queued, so repeated deletions update one snackbar instead of
     * stacking new ones.
     */
    private var undoSnackbar: Snackbar? = null
    private var orderStateSnackBar: Snackbar? = null
    private lateinit var swipeHandler: SwipeHandler
    /**
     * These three are assigned in onCreateOptionsMenu and must not be read before the menu exists.
     */
    private lateinit var filterMenuItem: MenuItem
    private lateinit var unreadMenuItem: MenuItem
    private lateinit var attachmentsMenuItem: MenuItem
    private lateinit var snackBarContainer: View

    private fun setUpViewModel() {
        // The account id must reach the factory before ViewModelProvider.get, because the factory
        // builds the view model on the first request; missing arguments give -1L.
        shoppingListViewModelFactory.setAccountId(arguments?.getLong(ACCOUNT_ID_EXTRA) ?: -1L)
        folder = arguments?.getParcelable(FOLDER_EXTRA) ?: Folder.InvalidFolder

        // ViewModelProvider returns the same instance across configuration changes, so the
        // observers below attach to surviving data.
        viewModel = ViewModelProvider(this, shoppingListViewModelFactory).get(ShoppingListViewModel::class.java)

        // Observers use the fragment as lifecycle owner; LiveData delivers only while it is
        // started, which comes after onViewCreated has set up the views.
        viewModel.shoppingItems.observe(this) { pagedList ->
            setEmptyView(pagedList.isEmpty())
            // The callback runs after the adapter has applied the new list, so auto-scroll checks
            // the rows that are actually displayed.
            shoppingListAdapter?.submitList(pagedList) {
                // Uses the first and second entries of the page; each is null when the list is
                // shorter or the entry is not a Shippable, e.g. a one-item list gives a null
                // firstShippable.
                val firstDateSeparator = pagedList.take(2).getOrNull(0) as? Shippable
                val firstShippable = pagedList.take(2).getOrNull(1) as? Shippable
                autoScrollHandler?.eventuallyScrollToTop(firstDateSeparator, firstShippable)
            }
        }

        viewModel.refreshState.observe(this) { refreshState ->
            Timber.v("RefreshState %s", refreshState)
            handleRefreshState(refreshState)
        }

        viewModel.networkState.observe(this) { networkState ->
            Timber.v("NetworkState %s", networkState)
            shoppingListAdapter?.setNetworkState(networkState)
        }

        viewModel.pclMessageLiveData.observe(this) { message ->
            shoppingListAdapter?.setPclMessage(message)
        }

        viewModel.pclMessageCloseLiveData.observe(this) { event ->
            if (event?.contentIfNotHandled == true) {
                shoppingListAdapter?.closePcl()
            }
        }

        viewModel.mailItemClickLiveData.observe(this) { event ->
            event?.contentIfNotHandled?.let(::openMailView)
        }

        viewModel.undoablesLiveData.observe(this) { undoables ->
            undoables?.let {
                // A count of zero is ignored inside showUndoUi, so an emptied list shows no
                // snackbar.
                showUndoUi(undoables.size)
            }
        }

        viewModel.lastSynced.observe(this) { lastSynced -> setupListTitle(lastSynced) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to finish before setUpViewModel, which uses the injected factory.
        ComponentProvider.getApplicationComponent().inject(this)
        // Needed so onCreateOptionsMenu is called and the filter items get bound.
        setHasOptionsMenu(true)
        setUpViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shopping_list, container, false).apply {
            shoppingRecyclerview = this.findViewById(R.id.shopping_list)
            emptyView = this.findViewById(R.id.empty_view)
            pullToRefreshView = this.findViewById(R.id.shopping_list_swipe_refresh_layout)
            snackBarContainer = this.findViewById(R.id.orders_snackbar_container)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pclActionDelegate = PCLActionDelegate(
            mailPclMessageProvider.pclProvider,
            mailPclMessageProvider.mailPclActionExecutor,
            callback = this,
            uriBuilder = UriBuilderWrapper()
        )
        // The adapter reports clicks, carrier links and retries back to methods of this fragment;
        // retry goes straight to the view model.
        shoppingListAdapter = ShoppingRecyclerViewAdapter(
            pclActionDelegate,
            contactBadgeHelper,
            ::handleShoppingItemClick,
            orderConverter,
            attachmentsPreviewMailListPreferences.showAttachmentsInMailList,
            this,
            mailTimeFormatter,
            ::onCarrierLinkClicked,
            { viewModel.retry() }
        )
        shoppingRecyclerview.adapter = shoppingListAdapter
        setDivider(shoppingRecyclerview, R.drawable.shopping_recycler_view_divider)

        // Reuses the tracker of an earlier view instead of creating another.
        visibleItemTracker = visibleItemTracker ?: VisibleItemTracker(this)
        shoppingRecyclerview.addOnScrollListener(visibleItemTracker!!)
        pullToRefreshView.setOnRefreshListener(this)

        // SwipeHandler reports back through onSwiped, onSwipeStarted and onSwipeAbortedOrFinished
        // of this fragment.
        swipeHandler = SwipeHandler(requireContext(), this).apply {
            isEnabled = true
        }
        ItemTouchHelper(swipeHandler).attachToRecyclerView(shoppingRecyclerview)

        // Requested on every view creation, and the result arrives through pclMessageLiveData.
        viewModel.loadPcl()
        // Built after the adapter is attached so the handler gets a RecyclerView that already has
        // its adapter.
        autoScrollHandler = ShoppingListAutoScrollHandler(this).apply {
            onFragmentViewCreated(shoppingRecyclerview)
        }
    }

    override fun onResume() {
        super.onResume()
        // Called with the default, which takes the view model's last sync time or 0 when none is
        // known yet.
        setupListTitle()
        // The list is reloaded on every resume, not only on the first.
        viewModel.refreshShoppingItems()

        // The nullable cast yields null when the fragment has no activity, which skips the
        // tracking.
        val hostActivityApi = activity as HostActivityApi?
        if (hostActivityApi?.currentMainFragment is MainFragment) {
            mailModuleTracker.onResumeOrders(currentFolder.folderId)
        }
    }

    override fun onAttachmentItemClicked(attachmentId: Long, mailId: Long) {
        mailModuleTracker.callTracker(
            viewModel.accountId,
            MailListTrackerSections.MAILLIST_ATTACHMENT_CLICK,
            "smartcategory=tnt"
        )
        // The gallery gets the mail, account and chosen attachment; the encryption flag is always
        // false here.
        val intent = Intent(activity, AttachmentGalleryActivity::class.java).apply {
            putExtras(
                bundleOf(
                    "mail_id" to mailId,
                    "account_id" to currentAccountId,
                    "selected_attachment_id" to attachmentId,
                    "is_mail_encrypted" to false
                )
            )
        }
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.shopping_list_menu, menu)
        filterMenuItem = menu.findItem(R.id.shopping_list_menu_filter)
        unreadMenuItem = menu.findItem(R.id.shopping_list_menu_filter_unread)
        attachmentsMenuItem = menu.findItem(R.id.shopping_list_menu_filter_attachments)

        // The menu items are assigned first because this observer reads them on every filter
        // change. The observer from an earlier options menu is removed before a new one is added.
        viewModel.ordersFilterLiveData.removeObservers(this)
        viewModel.ordersFilterLiveData.observe(this) { ordersFilters ->
            unreadMenuItem.isChecked = ordersFilters.contains(OrderFilter.UNREAD)
            attachmentsMenuItem.isChecked = ordersFilters.contains(OrderFilter.ATTACHMENTS)
            setFilterMenuIcon(ordersFilters.isNotEmpty())
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unread and attachment items read isChecked before it changes, so the new state is its
        // negation; the check marks are set later by the ordersFilterLiveData observer, not here.
        when (item.itemId) {
            R.id.shopping_list_menu_filter -> {
                mailModuleTracker.callTracker(
                    viewModel.accountId,
                    MailListTrackerSections.OPEN_FILTER_MENU_EVENT,
                    "smartcategory=tnt"
                )
            }
            R.id.shopping_list_menu_filter_unread -> {
                if (item.isChecked) {
                    mailModuleTracker.callTracker(
                        viewModel.accountId,
                        MailListTrackerSections.DESELECT_UNREAD_FILTER_EVENT,
                        "smartcategory=tnt"
                    )
                } else {
                    mailModuleTracker.callTracker(
                        viewModel.accountId,
                        MailListTrackerSections.SELECT_UNREAD_FILTER_EVENT,
                        "smartcategory=tnt"
                    )
                }

                // E.g. unread unchecked: the select event is tracked and changeFilter(UNREAD,
                // true) is called.
                viewModel.changeFilter(OrderFilter.UNREAD, !item.isChecked)
            }
            R.id.shopping_list_menu_filter_attachments -> {
                if (item.isChecked) {
                    mailModuleTracker.callTracker(
                        viewModel.accountId,
                        MailListTrackerSections.DESELECT_ATTACHMENT_FILTER_EVENT,
                        "smartcategory=tnt"
                    )
                } else {
                    mailModuleTracker.callTracker(
                        viewModel.accountId,
                        MailListTrackerSections.SELECT_ATTACHMENT_FILTER_EVENT,
                        "smartcategory=tnt"
                    )
                }

                viewModel.changeFilter(OrderFilter.ATTACHMENTS, !item.isChecked)
            }
            R.id.shopping_list_menu_search -> {
                startActivity(SearchMailActivity.newInstance(requireContext(), viewModel.accountId))
            }
            else -> {
                // Unknown items go to the default handling and its result is returned; every
                // branch above returns true.
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    private fun setFilterMenuIcon(areThereActiveFilters: Boolean) {
        // One icon marks an active filter set and the other marks an empty one; it is driven by
        // the filter observer.
        if (areThereActiveFilters) {
            filterMenuItem.setIcon(R.drawable.ic_filter_active)
        } else {
            filterMenuItem.setIcon(R.drawable.ic_filter_flat)
        }
    }

    private fun handleRefreshState(refreshState: NetworkState) {
        // RUNNING shows the spinner, while SUCCESS and FAILED hide it; only FAILED also shows an
        // error snackbar and logs the throwable.
        when (refreshState.status) {
            Status.SUCCESS -> {
                showLoadingState(false)
            }
            Status.FAILED -> {
                showLoadingState(false)
                showSnackBar(R.string.my_orders_error_loading_order)
                Timber.e(refreshState.throwable, "Error while loading")
            }
            Status.RUNNING -> showLoadingState(true)
        }
    }

    private fun setEmptyView(isEmpty: Boolean) {
        // Exactly one of the list and the empty view is visible, and empty-view data is only set
        // when it is shown.
        shoppingRecyclerview.isVisible = !isEmpty
        if (isEmpty) {
            emptyView.setEmptyViewData(EmptyViewData.forOrders(false, currentAccountId))
        }
        emptyView.isVisible = isEmpty
    }

    private fun showLoadingState(isLoading: Boolean) {
        // The flag is stored as well, because the swipe callbacks reset the spinner to this value.
        pullToRefreshView.isRefreshing = isLoading
        isShoppingListLoading = isLoading
    }

    private fun showSnackBar(messageStringRes: Int) {
        // The first call creates the snackbar. If an earlier one is no longer shown or queued, a
        // new one is made, since a dismissed snackbar is not reused.
        if (orderStateSnackBar == null) {
            orderStateSnackBar = ColoredSnackbar.make(snackBarContainer, messageStringRes, Snackbar.LENGTH_LONG)
        }

        orderStateSnackBar?.let { snackbar ->
            if (!snackbar.isShownOrQueued) {
                orderStateSnackBar = ColoredSnackbar.make(snackBarContainer, messageStringRes, Snackbar.LENGTH_LONG)
            }

            // A snackbar that is still visible only gets its text replaced, so quick repeated
            // errors share one bar.
            orderStateSnackBar?.setText(messageStringRes)?.show()
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads the orders through the view model and also asks the mail
        // refresher to refresh this account and folder.
        viewModel.refreshShoppingItems()

        mailModuleTracker.onPullToRefresh()
        mailRefresherProvider.getRefresher(
            currentAccountId,
            folder.folderId,
            11,
            initialLoad = false,
            keepData = false
        ).refresh()
        // Lets the auto-scroll handler react to the user's refresh.
        autoScrollHandler?.onFragmentPullToRefresh()
    }

    /**
     * The toolbar is only updated while the host's current main fragment is a MainFragment. The
     * non-null cast requires an attached activity implementing HostActivityApi.
     */
    private fun setupListTitle(lastSynced: Long = viewModel.lastSynced.value ?: 0) {
        val hostActivityApi = activity as HostActivityApi
        if (hostActivityApi.currentMainFragment is MainFragment) {
            val subtitle = mailTimeFormatter.getLastSyncText(lastSynced)
            val title = getString(R.string.my_orders_title)
            hostActivityApi.updateToolbarTitle(title, subtitle)
        }
    }

    internal fun onCarrierLinkClicked(url: String?, provider: String?, shopName: String?) {
        // isValidUrl is false for null or malformed values, so those clicks are ignored and not
        // tracked.
        if (URLUtil.isValidUrl(url)) {
            IntentHelper.openInCustomTabs(activity, Uri.parse(url))
            viewModel.trackCarrierLinkClick(provider, shopName)
        }
    }

    /**
     * The folder read from arguments, or InvalidFolder before setUpViewModel runs.
     */
    override fun getCurrentFolder(): Folder =
        folder

    override fun getCurrentAccountId(): Long =
        viewModel.accountId

    /**
     * Re-selecting the tab refreshes the last-sync subtitle, since another tab may have changed
     * the toolbar.
     */
    override fun onThisTabSelected() {
        setupListTitle()
        mailModuleTracker.onTabSelected()
    }

    override fun trackItem(trackingData: TrackingData) {
        // Only order tracking data is forwarded; other kinds from the visible item tracker are
        // ignored.
        if (trackingData is TrackingData.OrderData) {
            viewModel.trackShipmentLogoShownForOrder(trackingData.orderId)
        }
    }

    internal fun handleShoppingItemClick(shoppingListItemClickListener: ShoppingListItemClickType) {
        // A single mail asks the view model for its click data, which comes back through
        // mailItemClickLiveData. An order opens a search over its related mails. A favorite click
        // sets the new favorite state.
        when (shoppingListItemClickListener) {
            is ShoppingListItemClickType.SingleMailItem -> {
                viewModel.getMailItemClickData(shoppingListItemClickListener.folderId, shoppingListItemClickListener.mailId)
            }
            is ShoppingListItemClickType.ShoppingItem -> {
                // Null or empty uid lists show a snackbar instead of opening an empty search.
                if (shoppingListItemClickListener.mailUidsForRelatedSearch.isNullOrEmpty()) {
                    showSnackBar(R.string.my_orders_no_related_mails)
                } else {
                    mailModuleTracker.callTracker(
                        currentAccountId,
                        MailTrackerSections.TNT_EVENT_MY_ORDERS_RELATED_MAILS_CLICK,
                        "smartsource=categoryview"
                    )
                    startActivity(
                        SearchMailActivity.newInstance(
                            requireContext(),
                            getString(R.string.my_orders_related_mails),
                            shoppingListItemClickListener.mailUidsForRelatedSearch,
                            currentAccountId
                        )
                    )
                }
            }
            is ShoppingListItemClickType.SingleMailItemFavoriteClick -> {
                viewModel.setFavoriteState(shoppingListItemClickListener.mailId, shoppingListItemClickListener.newFavoriteState)
            }
        }
    }

    private fun openMailView(mailItemClickData: MailItemClickData) {
        // The list of mail uuids is passed along with the clicked mail id.
        Interactions.startViewMessage(
            activity,
            viewModel.accountId,
            mailItemClickData.folderId,
            mailItemClickData.clickedItemMailId,
            "",
            emptySet(),
            mailItemClickData.mailUuids,
            true
        )
    }

    override fun onPCLClosed() {
        shoppingListAdapter?.closePcl()
    }

    override fun onPause() {
        super.onPause()
        // Records the visit date of this folder each time the fragment leaves the foreground.
        viewModel.updateFolderLastVisitDate(folder.folderId)
    }

    /**
     * Show snackbar letting user know how many items he can restore.
     * During this time user can restore item(s). If restore is pressed the deletion is canceled.
     */
    private fun showUndoUi(numberOfUndoableActions: Int) {
        // Don't show SnackBar if no Orders have been deleted
        if (numberOfUndoableActions > 0) {
            // E.g. three pending deletions select the plural form for three and insert 3 into the
            // message.
            val quantity = numberOfUndoableActions
            val messageText = resources.getQuantityString(R.plurals.shopping_list_swipe_deleted, quantity, quantity)
            val restoreText = resources.getString(R.string.shopping_list_swipe_restore)

            // A snackbar still shown or queued is reused with the new count. Otherwise a new one
            // is made, and only new ones get the dismiss callback, so callbacks are not added
            // twice.
            val isNewSnackbar = undoSnackbar == null || undoSnackbar?.isShownOrQueued == false
            if (isNewSnackbar) {
                undoSnackbar = ColoredSnackbar.make(snackBarContainer, messageText, Snackbar.LENGTH_LONG)
            }

            undoSnackbar?.let { undoSnackbar ->
                undoSnackbar.setText(messageText)
                // Setting an action makes the button dismiss the bar with DISMISS_EVENT_ACTION,
                // which the callback below handles.
                undoSnackbar.setAction(restoreText) {
                    // Will restore items in "dismissed" callback
                }
                if (isNewSnackbar) undoSnackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // if SnackBar is removed from screen on ActionDismiss button press only
                        if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                            // Any other dismissal (timeout, swipe, replacement) resets the pending
                            // actions and refreshes the folder, but only while the fragment is
                            // still added.
                            viewModel.executeUndoableActions()
                        } else {
                            // refresh ui in every other case
                            // check if fragment is added
                            if (isAdded) {
                                viewModel.resetUndoableActions()
                                mailRefresherProvider.getRefresher(
                                    currentAccountId,
                                    folder.folderId,
                                    11,
                                    initialLoad = false,
                                    keepData = false
                                ).refresh()
                            }
                        }
                    }
                })

                // show() is called on reused snackbars too, which keeps the bar on screen with the
                // updated count.
                undoSnackbar.show()
            }
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder) {
        // Positions without a Shippable yield null and are ignored. The deletion goes to the view
        // model, and the undo UI follows from undoablesLiveData.
        shoppingListAdapter?.getShippableAtPosition(viewHolder.adapterPosition)?.let { shippableToDelete ->
            viewModel.deleteShippable(shippableToDelete)
        }
    }

    override fun onSwipeStarted() {
        // Blocks pull-to-refresh during a horizontal item swipe so the gesture does not start a
        // refresh.
        pullToRefreshView.lockSwipeToRefreshUntilNextTouchEvent(1)
    }

    override fun onSwipeAbortedOrFinished() {
        pullToRefreshView.releaseLock()
        // Clears any refresh spinner the swipe gesture may have started, unless the list is still
        // loading.
        pullToRefreshView.isRefreshing = isShoppingListLoading
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The snackbar belongs to the destroyed view's container, so the next undo creates a new
        // one.
        undoSnackbar = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the handler only at fragment destruction, not at view destruction.
        autoScrollHandler?.onFragmentDestroy()
    }

    /**
     * The state lives in the view model, so it outlives view recreation and configuration changes.
     */
    override fun provide(): ShoppingListAutoScrollHandlerState =
        viewModel.shoppingListAutoScrollHandlerState

    companion object {
        const val TAG = "ShoppingListFragment"
        const val FOLDER_EXTRA = "folder_key"
        const val ACCOUNT_ID_EXTRA = "account_id_key"
        /**
         * The bundle carries the account id and folder that setUpViewModel reads back in onCreate.
         */
        fun newInstance(accountId: Long, folder: Folder): ShoppingListFragment {
            return ShoppingListFragment().apply {
                arguments = bundleOf(
                    ACCOUNT_ID_EXTRA to accountId,
                ).apply {
                    putParcelable(FOLDER_EXTRA, folder)
                    // Virtual folders are not supported here
                    if (folder.isVirtual) TODO("smartFolderApi")
                }
            }
        }
    }
}

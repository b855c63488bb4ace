/*
 * Shows one account's mail list for a chosen folder and routes actions to
 * MailListFragmentViewModel and the module adapter. onCreate obtains the view model and, on first
 * creation only, seeds it with the account id and folder from the arguments. onViewCreated wires
 * the list, pull-to-refresh and empty view, and observeViewModel feeds each MailListAdapterUpdate
 * through showUpdate. A swiped row leaves the adapter at once and goes to the view model, whose
 * pending undoable actions drive the undo snackbar. The selection lives in selectedIds, which row
 * clicks, the action mode callback and the selector object all share. Error messages arrive only
 * between onStart and onStop.
 */
package com.meltarix.portal.mail.maillist.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.ui.PCLActionCallback
import com.meltarix.android.pcl.ui.PCLActionDelegate
import com.meltarix.android.pcl.ui.UriBuilderWrapper
import com.meltarix.portal.ads.AdPlacementLocation
import com.meltarix.portal.event.stream.AppMessageLocation
import com.meltarix.portal.event.stream.ErrorAppMessageTemplate
import com.meltarix.portal.injection.ComponentProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.meltarix.portal.ads.interstitial.DoubleClickInterstitialCallback
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListContentItemNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.EmptyViewData
import com.meltarix.portal.mail.maillist.ui.MailListEmptyView
import com.meltarix.portal.mail.maillist.ui.MailListFilterMenu
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterNew
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellHelper
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellInterface
import com.meltarix.portal.mail.maillist.view.ads.SwipeToUpsellBottomSheetDialogFragment
import com.meltarix.portal.mail.maillist.view.ads.SwipeToUpsellBottomSheetDialogFragmentListener
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.modules.MailModule
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.mail.maillist.view.spotlight.MailSpotlightOverlay
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.ui.dialog.ChooseFolderDialogFragment
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.main.OnBackPressedListener
import com.meltarix.portal.ui.main.TabSelectionListener
import com.meltarix.portal.ui.maillist.oneinbox.CategoriesHeaderLayout
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import com.meltarix.portal.ui.maillist.view.MailSwipeRefreshLayout
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.MailListItemActions as AppMailListItemActions

open class MailListFragmentNew : Fragment(), ChildFragmentWithMenu, FolderIdProvider, AccountIdProvider,
    TabSelectionListener, MailListItemActions, AppMailListItemActions, MailListFilterMenu.ClickListener,
    MailListMenuActionHandler, PCLActionCallback, CategoriesHeaderLayout.ExpandClickListener, OnBackPressedListener,
    ChooseFolderDialogFragment.Callback, SwipeToUpsellBottomSheetDialogFragmentListener, DoubleClickInterstitialCallback {

    /**
     * Assigned in onCreate; outside code can read it but never replace it.
     */
    lateinit var viewModel: MailListFragmentViewModel
        private set
    private lateinit var moduleAdapter: MailListModuleAdapter
    private lateinit var adapter: MailListAdapterNew
    private lateinit var recycler: RecyclerView
    private lateinit var swipeRefresh: MailSwipeRefreshLayout
    private lateinit var emptyView: MailListEmptyView
    private lateinit var categoriesHeader: CategoriesHeaderLayout
    /**
     * Built on the first showFilterMenu call and reused afterwards.
     */
    private var filterMenu: MailListFilterMenu? = null
    /**
     * Kept so that showUndoSnackbar can update a bar that is still on screen instead of stacking a
     * new one.
     */
    private var undoSnackbar: Snackbar? = null
    /**
     * Non-null exactly while selection mode is open; onDestroyActionMode sets it back to null.
     */
    private var actionMode: ActionMode? = null

    val selectionActionMode: ActionMode? get() = actionMode
    /**
     * Ids of the selected mail rows, in order of selection. showUpdate drops ids whose rows have
     * left the list.
     */
    private val selectedIds = linkedSetOf<Long>()
    private lateinit var swipe2UpsellHelper: Swipe2UpsellHelper
    private lateinit var swipe2UpsellPreferences: Swipe2UpsellInterface
    /**
     * Set once an interstitial call returns non-null; after that, showInterstitialIfAllowed
     * returns at once.
     */
    private var interstitialRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        moduleAdapter = MailListModule.getMailListInjectionComponent().moduleAdapter
        // ViewModelProvider keeps the view model across configuration changes, so a recreated
        // fragment gets the same instance with its state.
        viewModel = ViewModelProvider(this, MailListFragmentViewModelFactory(this, arguments, moduleAdapter))
            .get(MailListFragmentViewModel::class.java)
        // debug builds let the debug preferences override the configuration
        swipe2UpsellPreferences = if (BuildConfig.DEBUG) Swipe2UpsellDebugPreferences(requireContext()) else moduleAdapter.getSwipe2UpsellConfigBlock()
        // The helper gets the configuration block and, separately, the preferences chosen above,
        // so in debug builds the two can differ.
        swipe2UpsellHelper = Swipe2UpsellHelper(requireContext(), false, moduleAdapter.getSwipe2UpsellConfigBlock(), swipe2UpsellPreferences)
        // Only on first creation: after recreation the view model already holds an account and
        // folder, and the arguments are not applied again.
        if (savedInstanceState == null) {
            val args = requireArguments()
            viewModel.setAccountIdWithPreselectedFolderId(
                args.getLong(ARG_ACCOUNT_ID, -333L),
                args.getParcelable(ARG_FOLDER) ?: Folder.InvalidFolder,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        (moduleAdapter.provideTracker() as? MailModuleTracker)?.onResumeMailList()
        // Runs on every resume, not only the first.
        viewModel.cancelActiveNotifications()
    }

    /** The errors that queued operations report for the list of the shown account. */
    private var appMessages: Disposable? = null

    override fun onStart() {
        super.onStart()
        // Subscribed on each start and disposed in onStop, so messages arrive only while the
        // fragment is started. currentAccountId is read for each message, so after an account
        // switch only the new account's errors pass. Delivery moves to the main thread because a
        // Snackbar is shown.
        appMessages = ComponentProvider.getApplicationComponent().appMessageDispatcher.messages
            .filter { it.location == AppMessageLocation.MAIL_LIST && it.accountId == currentAccountId }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showAppMessage(it.template) }
    }

    override fun onStop() {
        // Disposing here stops snackbars from a stopped fragment and ends the subscription begun
        // in onStart.
        appMessages?.dispose()
        super.onStop()
    }

    private fun showAppMessage(template: ErrorAppMessageTemplate) {
        // template.count picks the plural form of both phrases, and the subject phrase becomes the
        // format argument of the operation phrase. With a count of 3, both phrases use the form
        // the locale picks for 3.
        val subject = resources.getQuantityString(template.subjectPluralsRes, template.count)
        val operation = resources.getQuantityString(template.operationPluralsRes, template.count, subject)
        // Joined in this order: operation sentence, full stop, error text, then the suggested user
        // action.
        val text = "$operation. ${getString(template.errorStringRes)} ${getString(template.userActionStringRes)}"
        Snackbar.make(requireView(), text, Snackbar.LENGTH_LONG).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mail_list_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit view fields are usable only from this point on.
        recycler = view.findViewById(R.id.mail_list_recycler)
        swipeRefresh = view.findViewById(R.id.mail_list_swipe_refresh)
        emptyView = view.findViewById(R.id.mail_list_empty_view)
        categoriesHeader = view.findViewById(R.id.categories_header)
        adapter = MailListAdapterNew(this, this, ContactBadgeHelper(resources), moduleAdapter, ::onPclAction)
        val layoutManager = LinearLayoutManager(requireContext())
        recycler.layoutManager = layoutManager
        recycler.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reports the scroll delta, the last visible position and the item count on each
                // scroll event; what to do with them is left to the view model.
                viewModel.listScrolled(dy, layoutManager.findLastVisibleItemPosition(), adapter.itemCount)
            }
        })
        // Attaches SwipeToDeleteCallback, which decides for each row whether swiping is possible.
        ItemTouchHelper(SwipeToDeleteCallback()).attachToRecyclerView(recycler)
        // The pull-to-refresh gesture is blocked while the list can still scroll up, that is,
        // while canScrollVertically(-1) is true.
        swipeRefresh.setOnChildScrollUpCallback { _, _ -> recycler.canScrollVertically(-1) }
        swipeRefresh.setOnRefreshListener { viewModel.refreshFolder() }
        emptyView.setEmptyViewData(EMPTY_VIEW_DATA)
        emptyView.setOnClickListeners(this)
        categoriesHeader.setOnExpandClickListener(this)
        // Bound to viewLifecycleOwner, so the listener goes away with this view. The spotlight's
        // result expands the categories header only when its expand icon was clicked.
        parentFragmentManager.setFragmentResultListener(MailSpotlightOverlay.REQUEST_KEY_MAIL_SPOTLIGHT_DIALOG, viewLifecycleOwner) { _, result ->
            if (result.getBoolean(MailSpotlightOverlay.IS_EXPAND_CATEGORY_ICON_CLICKED)) viewModel.setCategoriesHeaderLayoutIsExpanded(true)
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        // The observers use viewLifecycleOwner, so they end with the view and are added again in
        // the next onViewCreated.
        viewModel.mailsUpdateLiveData.observe(owner) { showUpdate(it) }
        viewModel.isFolderRefreshingLiveData.observe(owner) { refreshing ->
            swipeRefresh.isRefreshing = refreshing
            // Acts only when the loading state changes. The footer is the last row, so only that
            // position is rebound, and an empty list has no position to rebind.
            if (adapter.isLoadingMore != refreshing) {
                adapter.isLoadingMore = refreshing
                if (adapter.itemCount > 0) adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }
        viewModel.selectedFolderChangedLiveData.observe(owner) { onFolderShown(it) }
        viewModel.undoablesLiveData.observe(owner) { undoables ->
            if (undoables.isNullOrEmpty()) undoSnackbar?.dismiss() else showUndoSnackbar(undoables.size)
        }
        viewModel.undoableSwipeConfirmDialogLiveData.observe(owner) { mailId -> confirmDeletion(mailId) }
        viewModel.showToastLiveData.observe(owner) { event ->
            event.contentIfNotHandled?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
        // Invalidating the menu lets the filter icon be chosen again from the new filter state.
        viewModel.folderFilterLiveData.observe(owner) { activity?.invalidateOptionsMenu() }
        // Each account change restarts the swipe-to-upsell setup; its result comes back through
        // swipeToUpsellEntryPointReadyLiveData into the helper.
        viewModel.selectedAccountIdLiveData.observe(owner) { viewModel.initSwipeToUpsellEntryPoint(it) }
        viewModel.swipeToUpsellEntryPointReadyLiveData.observe(owner) { swipe2UpsellHelper.setFeatureActiveForCurrentAccount(it) }
        // Each new ad configuration may request an interstitial; interstitialRequested limits this
        // to one successful request.
        viewModel.adConfigurationPairLiveData.observe(owner) { showInterstitialIfAllowed(it.adPlacementLocation) }
        // Scoped to the activity, so this fragment shares it with the other fragments of the same
        // activity.
        val shared = ViewModelProvider(requireActivity())[FragmentsSharedViewModel::class.java]
        shared.mailSentEventLiveData.observe(owner) { event ->
            if (event.accountId == currentAccountId) {
                Snackbar.make(requireView(), R.string.mail_list_mail_sent, Snackbar.LENGTH_SHORT).show()
                viewModel.refreshMailList()
            }
        }
        shared.isRefreshMailList.observe(owner) { viewModel.refreshMailList() }
        shared.localPCLWorkLiveData.observe(owner) { viewModel.refreshMailList() }
        viewModel.categoriesHeaderLayoutIsExpanded.observe(owner) { expanded ->
            categoriesHeader.setExpanded(expanded)
            // Reapplies the latest update, because showUpdate sets the category rows' visibility
            // from the expanded state.
            viewModel.mailsUpdateLiveData.value?.let { showUpdate(it) }
        }
    }

    private fun showUpdate(update: MailListAdapterUpdate) {
        adapter.isStarSupported = viewModel.isStarSupported()
        // Treated as expanded until the view model has a value.
        val expanded = viewModel.categoriesHeaderLayoutIsExpanded.value ?: true
        // The category rows are changed in place before the list is submitted, so they carry the
        // current expanded state.
        update.oneInboxFolders.forEach { it.isVisible = expanded }
        categoriesHeader.visibility = if (update.oneInboxFolders.isEmpty()) View.GONE else View.VISIBLE
        // Posted to the header's message queue, so the check runs after this update has finished.
        if (update.oneInboxFolders.isNotEmpty()) categoriesHeader.post { showSpotlightOnce() }
        categoriesHeader.setNewOneInboxMails(update.newOneInboxMails())
        // Once the new list is committed, every row is rebound, since star support and selection
        // can change without any item changing.
        adapter.submit(update.newListItems, update.folderUpdate, update.pclMessage, update.oneInboxFolders) {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
        // Empty only when there are no mails, no category rows and no PCL message; a PCL message
        // alone keeps the list shown.
        val isEmpty = update.newListItems.isEmpty() && update.oneInboxFolders.isEmpty() && update.pclMessage == null
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
        // The empty layout receives the folder type and expiry days of the shown folder.
        if (isEmpty) emptyView.updateEmptyLayout(update.folderUpdate.folderType, update.folderUpdate.folderExpiryDays)
        // Keeps only the ids still present in the new list, so a deleted or moved mail cannot stay
        // selected.
        selectedIds.retainAll(update.newListItems.map { it.id }.toSet())
        actionMode?.invalidate()
    }

    private fun onFolderShown(folder: FolderRepresentation?) {
        // Does nothing unless the activity implements HostActivityApi.
        val host = activity as? HostActivityApi ?: return
        // Only the fragment under the host's current main fragment sets the title, so a fragment
        // in the background does not overwrite it. A null folder changes nothing.
        if (folder != null && host.currentMainFragment === parentFragment) {
            // An empty folder name falls back to the drawer title.
            host.updateToolbarTitle(folder.name.ifEmpty { getString(R.string.mail_navigation_drawer_title) })
        }
    }

    // ---- swipe to delete with undo ----

    private inner class SwipeToDeleteCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        /**
         * Rows may be swiped only when they are content items, the folder allows swiping and no
         * selection is open. Returning 0 switches swiping off for that row, while super returns
         * the LEFT and RIGHT given to the constructor.
         */
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val position = viewHolder.bindingAdapterPosition
            // getOrNull turns a stale position such as NO_POSITION into null, which fails the
            // content check.
            val item = adapter.currentList.getOrNull(position)
            return if (item is MailListContentItemNew && viewModel.isSwipeEnabledFolder() && actionMode == null) {
                super.getSwipeDirs(recyclerView, viewHolder)
            } else {
                0
            }
        }

        /**
         * Drag directions are 0, so no move ever starts; false only satisfies the callback's
         * contract.
         */
        override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A row whose position is no longer valid is ignored.
            val item = adapter.currentList.getOrNull(viewHolder.bindingAdapterPosition) ?: return
            // A swiped ad also counts toward the upsell offer.
            if (item is MailListInboxAdItemNew) offerUpsellOnAdSwipe(item)
            // The row leaves the adapter at once, matched by identity, before the view model hears
            // of the swipe.
            adapter.submitList(adapter.currentList.filterNot { it === item })
            viewModel.trackDeleteBySwipe(item.id)
            viewModel.mailListItemSwiped(item)
        }
    }

    // ---- swipe to upsell: every Nth swiped ad offers the ad-free mailbox ----

    private fun offerUpsellOnAdSwipe(item: MailListInboxAdItemNew) {
        // The swipe is counted before the upsell config is checked.
        swipe2UpsellHelper.onInboxAdSwiped()
        if (swipe2UpsellHelper.getUpsellConfig(item.mailType).isEnabled) {
            // Shown in the child fragment manager under a fixed tag.
            SwipeToUpsellBottomSheetDialogFragment.newInstance().show(childFragmentManager, SwipeToUpsellBottomSheetDialogFragment.TAG)
        }
    }

    override fun onSwipeToUpsellBottomSheetAction() {
        // The bottom sheet's action is tracked with the iap media code before anything is opened.
        viewModel.trackPixelsForUpsellBottomSheet(MailListTrackerSections.SWIPE_TO_UPSELL_BOTTOM_SHEET_ACTION, getString(R.string.iap_media_code))
        val url = swipe2UpsellPreferences.getTargetUrl()
        // a target inside the app (ottjump://) is the purchase screen of the swipe's entry point
        val target = if (url.startsWith("ottjump://")) swipePurchaseIntent() else Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Started only when some activity can handle the intent; otherwise the tap does nothing.
        if (target.resolveActivity(requireContext().packageManager) != null) startActivity(target)
    }

    private fun swipePurchaseIntent(): Intent {
        val accountId = currentAccountId
        // The purchase entry point depends on the account as well as on the swipe-to-delete
        // origin.
        val entryPoint = EntryPoint.getEntryPointForAccount(moduleAdapter.isGMXCom(accountId), EntryPoint.MAIL_SWIPE_TO_DELETE)
        return InAppPurchaseActivityResultContract().createIntent(
            requireContext(),
            EntryPointIntentData(
                moduleAdapter.getAccountEmail(accountId), entryPoint, moduleAdapter.getObfuscatedUserIdForIAP(accountId),
                getString(R.string.brand), MailModule.MailIapConfig.PRODUCT_ID_FREE_MAIL,
            ),
        )
    }

    override fun onSwipeToUpsellBottomSheetView() =
        viewModel.trackPixelsForUpsellBottomSheet(MailListTrackerSections.SWIPE_TO_UPSELL_BOTTOM_SHEET_VIEW, getString(R.string.iap_media_code))

    /**
     * Cancel and dismiss need no handling here.
     */
    override fun onSwipeToUpsellBottomSheetUserCancel() = Unit

    override fun onSwipeToUpsellBottomSheetDismiss() = Unit

    // ---- interstitial: asked for once per list, when the shown folder's ad placement is known ----

    private fun showInterstitialIfAllowed(placement: AdPlacementLocation) {
        // Only the first successful request per fragment instance counts.
        if (interstitialRequested) return
        // Both module adapter checks must pass for the current account.
        if (moduleAdapter.isInterstitialEnabledAndNotAdFree() && moduleAdapter.isInterstitialAllowed(currentAccountId)) {
            // A null result leaves the flag false, so the next ad configuration can try again.
            interstitialRequested = moduleAdapter.displayInterstitial(this, currentAccountId, placement) != null
        }
    }

    override val interstitialActivity: Activity get() = requireActivity()

    override fun onInterstitialDisplay() {
        // Each display raises the shown count and records the current time through the module
        // adapter.
        moduleAdapter.incrementInterstitialShownCount()
        moduleAdapter.setInterstitialShownTimestamp(System.currentTimeMillis())
    }

    override fun onInterstitialDismiss() = Unit

    override fun onInterstitialFailedToLoad() = Unit

    private fun showUndoSnackbar(count: Int) {
        val container = requireView()
        // Both the plural form and the count argument come from count; for example, 3 gives the
        // form for 3 with 3 inserted.
        val text = resources.getQuantityString(R.plurals.mail_list_deleted, count, count)
        // If a bar is still on screen, only its text changes and the method returns. When count
        // goes from 1 to 2, for example, the visible bar just shows the new text.
        undoSnackbar?.setText(text)?.takeIf { it.isShown }?.let { return }
        undoSnackbar = Snackbar.make(container, text, Snackbar.LENGTH_LONG)
            .setAction(R.string.mail_list_undo) { viewModel.executeUndoableActions() }
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Pending actions are reset unless the bar closed through its Undo button or
                    // was replaced by a newer bar, so replacing a bar keeps the queue.
                    if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) viewModel.resetUndoableActions()
                }
            })
            .also { it.show() }
    }

    private fun confirmDeletion(mailId: Long) {
        // This deletion cannot be undone. The swiped row was already taken out of the adapter in
        // onSwiped, so declining or cancelling reloads the list.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.mail_list_delete_not_undoable)
            .setPositiveButton(R.string.mail_list_delete) { _, _ -> viewModel.deleteMails(setOf(mailId)) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> viewModel.refreshMailList() }
            .setOnCancelListener { viewModel.refreshMailList() }
            .show()
    }

    // ---- navigation from the host ----

    fun onFolderSelected(folder: Folder) {
        // The selection is cleared before the view model switches folder.
        closeActionModeIfOpen(true)
        viewModel.setFolder(folder)
    }

    fun onAccountFolderSelected(accountId: Long, folder: Folder) {
        closeActionModeIfOpen(true)
        viewModel.setAccountIdWithPreselectedFolderId(accountId, folder)
    }

    fun onOneInboxChangedFromOutside(isOneInbox: Boolean) {
        viewModel.onOneInboxChange(isOneInbox)
        // The drawer is updated after the view model has been told of the new state.
        viewModel.selectCorrectFolderInDrawer(requireParentFragment(), isOneInbox)
        // the list shows the folder that the drawer now marks: the sorted inbox (general) or the inbox
        onFolderSelected(FolderHelper.getFolderIdForType(if (isOneInbox) 12 else 0, currentAccountId))
    }

    fun onOneInboxOnBoardingShownCompleted() {
        // Records, for the current account, that the onboarding has been shown.
        moduleAdapter.setOneInboxOnBoardingDialogShown(currentAccountId, true)
    }

    fun showSpotlight() {
        MailSpotlightOverlay.show(this, currentAccountId)
    }

    /** The category spotlight shows the first time an account's categories are on screen. */
    private fun showSpotlightOnce() {
        // One private preferences file, holding a boolean for each account id.
        val shown = requireContext().getSharedPreferences(SPOTLIGHT_PREFERENCES, android.content.Context.MODE_PRIVATE)
        val key = currentAccountId.toString()
        // Skips when the fragment is hidden by the time the posted check runs, or when this
        // account has already seen the spotlight.
        if (!isVisible || shown.getBoolean(key, false)) return
        // apply writes in the background, but the in-memory value changes at once, so a second
        // check right after already sees true.
        shown.edit().putBoolean(key, true).apply()
        showSpotlight()
    }

    override fun getCurrentFolder(): Folder = viewModel.folder

    /**
     * Back first closes selection mode, then goes to the account's default folder. It returns
     * false, leaving back to the host, when there is no default folder or the default is already
     * shown.
     */
    override fun onBackPressed(): Boolean {
        if (actionMode != null) {
            closeActionModeIfOpen(true)
            return true
        }
        val default = viewModel.getDefaultFolder(currentAccountId)
        // Compared by folder id only, so the virtual flag plays no part here.
        if (default == Folder.InvalidFolder || viewModel.folder.folderId == default.folderId) return false
        onFolderSelected(default)
        return true
    }

    /**
     * -333L when no account has been selected yet.
     */
    override fun getCurrentAccountId(): Long = viewModel.selectedAccountIdLiveData.value ?: -333L

    override fun onThisTabSelected() {
        // Selecting this tab again reapplies the toolbar title for the current folder.
        onFolderShown(viewModel.selectedFolderChangedLiveData.value)
        viewModel.trackTabSelected()
    }

    // ---- options menu and filters ----

    override fun inflateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mail_list_menu, menu)
    }

    override fun prepareOptionsMenu(menu: Menu) {
        // Any active filter on the shown folder switches to the active filter icon; a null value
        // counts as no filter.
        val filtered = viewModel.folderFilterLiveData.value.orEmpty().isNotEmpty()
        menu.findItem(R.id.mail_list_menu_filter)?.setIcon(if (filtered) R.drawable.ic_filter_active else R.drawable.ic_filter_flat)
    }

    override fun optionItemSelected(item: MenuItem): Boolean {
        // Ids not listed return false, so the caller can handle them.
        when (item.itemId) {
            R.id.mail_list_menu_compose -> viewModel.startMailCompose(requireActivity(), currentAccountId)
            R.id.mail_list_menu_search -> moduleAdapter.startSearchActivity(requireContext(), currentAccountId)
            R.id.mail_list_menu_folders -> openFolderSettings()
            R.id.mail_list_menu_filter -> showFilterMenu()
            else -> return false
        }
        return true
    }

    private fun showFilterMenu() {
        val menu = filterMenu ?: MailListFilterMenu(requireContext()).also { filterMenu = it }
        // Reads the filters stored for the folder currently shown.
        val filters = viewModel.filters.getFor(viewModel.folder)
        // The last flag is true only for folder type 9.
        menu.setState(
            viewModel.isOneInboxEnabledAndActiveForAccount(),
            MailFilter.UNREAD in filters,
            MailFilter.ATTACHMENTS in filters,
            MailFilter.FAVORITE in filters,
            viewModel.folderType == 9,
        )
        menu.show(requireView(), viewModel.isOneInboxFeatureActivatedForAccount(), this)
        // Marked open here; onDismiss marks it closed.
        viewModel.setFilterMenuStatus(true)
    }

    override fun onOneInboxToggled(isActive: Boolean) {
        // The view model learns of the change first, then shows the account's default folder, then
        // updates the drawer selection.
        viewModel.onOneInboxChange(isActive)
        viewModel.setFolder(viewModel.getDefaultFolder(currentAccountId))
        viewModel.selectCorrectFolderInDrawer(requireParentFragment(), isActive)
    }

    /**
     * Each of these toggles turns one filter on or off for the shown folder through the view
     * model.
     */
    override fun onUnreadToggled(isActive: Boolean) = viewModel.changeFilter(MailFilter.UNREAD, isActive)

    override fun onAttachmentsToggled(isActive: Boolean) = viewModel.changeFilter(MailFilter.ATTACHMENTS, isActive)

    override fun onFavouritesToggled(isActive: Boolean) = viewModel.changeFilter(MailFilter.FAVORITE, isActive)

    override fun onFeedbackClicked() {
        (parentFragment as? FeedbackProvider)?.onGiveFeedback(FeedbackType.ONE_INBOX)
    }

    override fun onFaqClicked() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.feedback_link_faq_url))))
    }

    override fun onDismiss() = viewModel.setFilterMenuStatus(false)

    // ---- row actions ----

    override fun itemClicked(mailListUIItem: MailListItem, adapterPosition: Int) {
        // The first matching branch wins. Folder rows open through the host, mail rows toggle
        // selection while selection mode is open, ads go to the ad handler, and other content rows
        // open; anything else is ignored.
        when {
            // Folder rows need the activity to implement HostActivityApi; otherwise the click is
            // dropped.
            mailListUIItem is MailListFolderItem -> (activity as? HostActivityApi)?.let {
                viewModel.mailListFolderItemClicked(it, mailListUIItem)
            }
            actionMode != null && mailListUIItem is MailListMailItemNew -> itemChecked(mailListUIItem)
            mailListUIItem is MailListInboxAdItemNew ->
                moduleAdapter.handleAdClick(mailListUIItem, viewModel.folderType, requireActivity(), requireView())
            mailListUIItem is MailListContentItemNew ->
                viewModel.mailListItemClicked(mailListUIItem, requireActivity(), requireView())
        }
    }

    override fun itemStarredClicked(mailListUIItem: MailListMailItemNew, starred: Boolean) {
        viewModel.toggleStar(mailListUIItem.accountId, mailListUIItem.id, starred)
        viewModel.trackItemStarClick(mailListUIItem.id)
    }

    override fun itemChecked(mailListUIItem: MailListMailItemNew) {
        // Toggles the id: remove fails when the id is absent, and then it is added.
        if (!selectedIds.remove(mailListUIItem.id)) selectedIds.add(mailListUIItem.id)
        if (selectedIds.isEmpty()) {
            // Removing the last selection finishes the action mode, and onDestroyActionMode clears
            // the rest.
            actionMode?.finish()
        } else if (actionMode == null) {
            // The first selection starts selection mode; the activity must be an
            // AppCompatActivity, or the cast throws.
            actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(SelectionActionModeCallback())
        }
        refreshSelection()
    }

    override fun itemLongPressed(mailListUIItem: MailListMailItemNew, adapterPosition: Int) {
        // A long press only adds a row; it never unselects one.
        if (mailListUIItem.id !in selectedIds) itemChecked(mailListUIItem)
    }

    override fun inboxAdDisplayed(mailListItem: MailListItem) {
        // Only ad rows are tracked, by their uuid.
        if (mailListItem is MailListInboxAdItemNew) viewModel.trackInboxAdDisplayed(mailListItem.uuid)
    }

    override fun inboxAdTrustedBrandClicked(currentItem: MailListInboxAdItemNew) {
        // Opens the opt-out link only when the ad has one.
        currentItem.optOutUri?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    override fun loadMoreClicked() {
        viewModel.trackLoadMore()
        viewModel.loadMoreMails(true)
    }

    override fun onAttachmentItemClicked(attachmentId: Long, mailId: Long) {
        viewModel.trackAttachmentClick()
        // Opens the attachment gallery for this attachment within its mail and the current
        // account.
        startActivity(moduleAdapter.getAttachmentGalleryIntent(attachmentId, mailId, currentAccountId))
    }

    override fun onEmptyFolderClicked() = moduleAdapter.emptyFolder(currentAccountId, viewModel.folderType)

    override fun onChangeExpiryDateClicked() = openFolderSettings()

    /** The folder screen: the list is refreshed when the user returns from it. */
    private val folderManagement = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Runs for any result code, so every return from folder management is reported to the
        // shared view model.
        ViewModelProvider(requireActivity())[FragmentsSharedViewModel::class.java].onReturnFromFolderManagement()
    }

    override fun openFolderSettings() {
        viewModel.trackFolderManagementClick()
        folderManagement.launch(moduleAdapter.getFolderManagementActivityIntent(requireActivity(), currentAccountId, viewModel.folder))
    }

    // ---- categories header and promotional row ----

    override fun onExpandClicked(isVisible: Boolean) = viewModel.setCategoriesHeaderLayoutIsExpanded(isVisible)

    override fun onStarsClicked() = showSpotlight()

    private fun onPclAction(message: PCLMessage, close: Boolean) {
        // A new delegate is built for each action, with this fragment as callback, so onPCLClosed
        // lands here.
        val delegate = PCLActionDelegate(
            moduleAdapter.getPclProvider(), moduleAdapter.getMailPclActionExecutor(),
            callback = this, uriBuilder = UriBuilderWrapper(),
        )
        // close chooses between the close action and the main action.
        if (close) delegate.onCloseClicked(message) else delegate.onActionClicked(requireContext(), message)
    }

    override fun onPCLClosed() = viewModel.onPCLClosed()

    // ---- selection (action mode) ----

    private fun refreshSelection() {
        // The adapter gets a copy of the ids. Every row is rebound, since any row's check state
        // may have changed, and the title shows the selected count.
        adapter.selectedIds = selectedIds.toSet()
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        actionMode?.title = selectedIds.size.toString()
        actionMode?.invalidate()
    }

    /**
     * Only mail rows currently in the list; ids of rows no longer listed are left out.
     */
    private val selectedMails: List<MailListMailItemNew>
        get() = adapter.currentList.filterIsInstance<MailListMailItemNew>().filter { it.id in selectedIds }

    /**
     * Passed to prepareMenu and onActionItemClicked so that they can read and change the
     * selection.
     */
    private val selector = object : MailSelectorInterface {
        // True only when something is selected and the folder type is 5.
        override fun isEverySelectionInSpam() = selectedIds.isNotEmpty() && viewModel.folderType == 5
        override fun getSelectedCount() = selectedIds.size
        // True when at least one selected mail is unread.
        override fun isSelectionUnread() = selectedMails.any { !it.isMarkedAsRead }
        // The emptiness check matters because all() is true on an empty list.
        override fun isSelectionStarred() = selectedMails.isNotEmpty() && selectedMails.all { it.isStarred }
        // A list with no mail rows counts as all selected.
        override fun allSelected() = adapter.currentList.filterIsInstance<MailListMailItemNew>().all { it.id in selectedIds }
        override fun noneSelected() = selectedIds.isEmpty()
        override fun setAllSelected(selected: Boolean) {
            selectedIds.clear()
            // Selecting all means every mail row currently listed; other kinds of rows are never
            // selected.
            if (selected) selectedIds.addAll(adapter.currentList.filterIsInstance<MailListMailItemNew>().map { it.id })
            refreshSelection()
        }
        override fun getSelectedIds(): Set<Long> = selectedIds.toSet()
        override fun deleteSelected() {
            // The ids are copied before closeActionModeIfOpen clears the set.
            viewModel.deleteMails(selectedIds.toSet())
            closeActionModeIfOpen(true)
        }
    }

    private inner class SelectionActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.mail_list_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Every invalidate reruns this, so the menu items follow the current selection.
            moduleAdapter.prepareMenu(selector, currentAccountId, viewModel.folder.folderId, menu)
            return true
        }

        /**
         * Menu clicks are handled by the view model, with the selector and the shown folder.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = viewModel.onActionItemClicked(
            this@MailListFragmentNew, selector, currentAccountId, viewModel.folder, viewModel.folderType, item,
        )

        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs however the mode ends, so the selection state is cleared together with it.
            actionMode = null
            selectedIds.clear()
            refreshSelection()
        }
    }

    override fun onFolderChosen(folderId: Long) {
        // Copied before closeActionModeIfOpen clears the selection.
        viewModel.moveMessages(selectedIds.toSet(), folderId)
        closeActionModeIfOpen(true)
    }

    override fun refreshActionMode() {
        actionMode?.invalidate()
        refreshSelection()
    }

    override fun closeActionModeIfOpen(clearSelection: Boolean) {
        // When a mode is open, finish triggers onDestroyActionMode, which clears the ids whatever
        // clearSelection says.
        if (clearSelection) selectedIds.clear()
        actionMode?.finish()
    }

    companion object {
        /**
         * Argument keys, read in onCreate and written by args.
         */
        const val ARG_ACCOUNT_ID = "MailListFragment.AccountId"
        const val ARG_FOLDER = "MailListFragment.Folder"
        /**
         * Name of the preferences file that showSpotlightOnce reads.
         */
        private const val SPOTLIGHT_PREFERENCES = "mail_spotlight_shown"
        private val EMPTY_VIEW_DATA =
            EmptyViewData(R.raw.mail_list_empty_state, R.string.empty_state_title, R.string.empty_state_text)

        @JvmStatic
        fun newInstance(args: Bundle): Fragment = MailListFragmentNew().apply { arguments = Bundle(args) }

        /**
         * Builds the arguments newInstance expects: the account id, and the Folder stored as a
         * Parcelable.
         */
        fun args(accountId: Long, folder: Folder) = bundleOf(ARG_ACCOUNT_ID to accountId, ARG_FOLDER to folder)
    }
}

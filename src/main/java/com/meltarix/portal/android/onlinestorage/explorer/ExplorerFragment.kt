/*
 * Shows the contents of one cloud folder in a RecyclerView that can switch between a list and a
 * grid layout, and wires user actions to an ExplorerViewModel. A subclass must assign viewModel,
 * usually through createViewModel, before this class's onCreate runs. onCreate builds the adapter
 * and the thumbnail builders. onViewCreated binds the views and then sets up the preloaders,
 * recycler, scroll bar, selection tracker, action mode, observers, empty state and
 * pull-to-refresh, in that order. From then on, clicks, menu items and permission results go to
 * the view model, and its LiveData streams come back to update the screen, dialogs and snackbars.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.futuremind.recyclerviewfastscroll.FastScroller
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.adapter.ResourceGridViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.CloudSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerItemKeyProvider
import com.meltarix.portal.android.onlinestorage.adapter.selection.ExplorerSelectionTracker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionItemDetailsLookup
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionSwipeRefreshCoordinator
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.OpenResourceState
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpener
import com.meltarix.portal.android.onlinestorage.fragment.HostTabSelectionListener
import com.meltarix.portal.android.onlinestorage.fragment.OptionsMenuGuardian
import com.meltarix.portal.android.onlinestorage.fragment.PrepareFilesToUploadFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationStateResetter
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateAnimation
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.EmptyStateViewManager
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FilesActionMode
import com.meltarix.portal.android.onlinestorage.fragment.sortorder.SortItemModel
import com.meltarix.portal.android.onlinestorage.fragment.sortorder.SortOrderDialog
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import com.meltarix.portal.android.onlinestorage.utils.IntentResolver
import com.meltarix.portal.android.onlinestorage.utils.TouchEventDispatcher
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import com.meltarix.portal.android.onlinestorage.utils.ui.SnackbarModel
import com.meltarix.portal.android.onlinestorage.utils.viewmodel.Event
import com.meltarix.portal.android.onlinestorage.widget.ThemedSwipeRefreshLayoutWithEmptyViewFix
import com.meltarix.portal.android.onlinestorage.widget.scrollbar.CustomScrollerViewProvider

import javax.inject.Inject

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * The fragment is itself the listener for sort-order changes, item clicks, pull-to-refresh,
 * action-mode callbacks and host tab selection. Those callbacks and the LiveData observers both
 * work on the same adapter, selection tracker and view model.
 */
@Suppress("LargeClass")
abstract class ExplorerFragment :
    Fragment(),
    NavigationStateResetter,
    SortOrderDialog.SortOrderChangedListener,
    AbstractResourceViewHolder.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    FilesActionMode.Callback<Resource>,
    FilesActionMode.Action<Resource>,
    HostTabSelectionListener {

    /**
     * Created in initializeViewListeners only after the recycler view has its adapter and layout
     * manager. The adapter's SelectionChecker from onCreate reads this field each time it is
     * called, not when the adapter is built.
     */
    protected lateinit var selectionTracker: CloudSelectionTracker<Resource>

    /**
     * Receives each unhandled open-resource event from openResourceLiveData, together with the
     * thumbnail size of the current view mode.
     */
    @Inject
    internal lateinit var resourceOpener: ResourceOpener

    /**
     * Built by getActionMode right after selectionTracker, because the tracker is passed into it.
     */
    protected lateinit var filesActionMode: FilesActionMode<Resource>

    @Inject
    @PublishedApi
    internal lateinit var explorerViewModelFactory: ExplorerViewModelFactory

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var exceptionHelper: ExceptionHelper

    @Inject
    internal lateinit var cloudSnackbar: CloudSnackbar

    @Inject
    internal lateinit var hostApi: HostApi

    /**
     * The anchor for every snackbar and for exceptionHelper. Its bottom padding is also switched
     * on and off when action mode starts and ends.
     */
    private lateinit var fragmentRoot: CoordinatorLayout

    protected lateinit var recyclerView: RecyclerView

    /**
     * Nullable because the layout may lack pull_refresh_list. Every use goes through ?. or ?.let,
     * so a missing view only turns refresh off.
     */
    private var swipeRefreshView: ThemedSwipeRefreshLayoutWithEmptyViewFix? = null

    /**
     * A single adapter serves both view modes and both preloaders. Switching the mode swaps its
     * view holder creator and thumbnail provider instead of replacing it.
     */
    private lateinit var adapter: ResourceAdapter

    /**
     * Set only when the hosting context implements HostActivityApi. When it is null, the toolbar,
     * drawer and bottom-navigation calls are skipped.
     */
    private var hostActivityApi: HostActivityApi? = null

    /**
     * Reassigned, together with listLayoutManager, on every buildLayoutManager call.
     */
    private lateinit var gridLayoutManager: GridLayoutManager

    private lateinit var listLayoutManager: LinearLayoutManager

    private lateinit var emptyStateViewManager: EmptyStateViewManager

    /**
     * Built in onCreate, before the adapter exists, because setupRecyclerView later hands one of
     * these two to the adapter for each mode.
     */
    private lateinit var gridThumbRequestBuilderProvider: ListGlideRequestBuilderProvider

    private lateinit var listThumbRequestBuilderProvider: ListGlideRequestBuilderProvider

    /**
     * Only the preloader that matches the current view mode is attached as a scroll listener at
     * any time; setupRecyclerView detaches the other one.
     */
    private lateinit var listRecyclerViewPreloader: RecyclerViewPreloader<Resource>

    private lateinit var gridRecyclerViewPreloader: RecyclerViewPreloader<Resource>

    private var scrollBar: FastScroller? = null
    /**
     * Always true here. Subclasses change the behaviour by overriding getEnableOptionsMenu, not
     * through this field.
     */
    private val enableOptionsMenu = true

    /**
     * Lives on the fragment instance, not on the view. A recreated view within the same instance
     * is therefore rebuilt in the last mode used. It is changed only by updateFileViewMode.
     */
    private var fileViewMode = FileViewMode.DEFAULT_VIEW_MODE

    /**
     * Must hold a value before ExplorerFragment.onCreate, which calls viewModel.initialize right
     * after super.onCreate.
     */
    lateinit var viewModel: ExplorerViewModel

    /**
     * Pairs the list row layout with ResourceViewHolder and registers this fragment as the
     * holders' click listener.
     */
    private val listHolderCreator =
        object : ViewHolderCreator<AbstractResourceViewHolder>() {
            override fun createHolder(view: View, glideRequestBuilderProvider: ListGlideRequestBuilderProvider): AbstractResourceViewHolder =
                ResourceViewHolder(view, glideRequestBuilderProvider, this@ExplorerFragment)

            override fun getLayoutId(): Int = R.layout.cloud_row_base_file_list
        }

    /**
     * The grid counterpart of listHolderCreator. It uses the grid item layout and
     * ResourceGridViewHolder.
     */
    private val gridHolderCreator =
        object : ViewHolderCreator<AbstractResourceViewHolder>() {
            override fun createHolder(view: View, glideRequestBuilderProvider: ListGlideRequestBuilderProvider): AbstractResourceViewHolder =
                ResourceGridViewHolder(view, glideRequestBuilderProvider, this@ExplorerFragment)

            override fun getLayoutId(): Int = R.layout.cloud_file_grid_item
        }

    /**
     * Every observer is tied to viewLifecycleOwner, so all of them are dropped when the view is
     * destroyed. They are registered again on the next onViewCreated through
     * initializeViewListeners.
     */
    protected open fun observeViewModelState() {
        viewModel.folderContentLiveData.observe(
            viewLifecycleOwner
        ) { folderContentState: FolderContentState ->
            Timber.d("Received new state: " + folderContentState)
            // A non-null getFileViewMode from a subclass overrides the state's mode. For example,
            // a subclass returning LIST keeps the list layout even when the state says GRID. The
            // mode and the sort order are applied before the list is set, so new items are bound
            // with the right layout.
            updateFileViewMode(getFileViewMode() ?: folderContentState.viewMode)
            updateSortMode(folderContentState.sortOrder)
            // A DONE state with an empty list clears the adapter and shows the empty message. A
            // non-empty list replaces the adapter's items and runs onSuccessfulLoad, which also
            // restores the scroll position.
            if (folderContentState is FolderContentState.DONE) {
                Timber.d("Received new list: " + folderContentState.resources.size)
                if (folderContentState.resources.isEmpty()) {
                    adapter.clear()
                    // Destructures EmptyMessage in its declared order: title, then description,
                    // then animation.
                    val (title, description, lottieRes) = getEmptyMessage()
                    showEmptyScreen(title, description, lottieRes)
                } else {
                    adapter.setList(folderContentState.resources)
                    onSuccessfulLoad()
                }
            } else if (folderContentState is FolderContentState.FAILURE) {
                // Only the title is given, so the description and the animation get the -1
                // defaults. The adapter's current items are left as they are.
                showEmptyScreen(R.string.cloud_content_load_failure)
            } else if (folderContentState is FolderContentState.LOADING_FOLDER_1ST_TIME) {
                // A folder's first load clears the items, the selection and the laid-out child
                // views, so nothing from the previous folder shows beneath the loading message. A
                // state that matches none of these three branches only receives the view-mode and
                // sort updates above.
                adapter.clear()
                selectionTracker.clearSelection()
                recyclerView.removeAllViewsInLayout()
                showEmptyScreen(
                    com.meltarix.portal.android.onlinestorage.module.cloudcore.R.string.cloud_loading_folder_content
                )
            }
        }
        // Errors are passed to exceptionHelper together with the activity, the snackbar anchor and
        // the child fragment manager.
        viewModel.errorLiveData.observe(
            viewLifecycleOwner
        ) { e: Throwable? ->
            exceptionHelper.handleException(
                activity as Activity,
                fragmentRoot,
                e,
                childFragmentManager
            )
        }
        viewModel.snackbarLiveData.observe(
            viewLifecycleOwner
        ) { resId: Int -> cloudSnackbar.show(fragmentRoot, resId) }
        // The view model sends a builder without a view. The anchor view is added here just before
        // build.
        viewModel.snackbarWithActionLiveData.observe(
            viewLifecycleOwner
        ) { builder: SnackbarModel.Builder ->
            cloudSnackbar.show(
                builder.view(fragmentRoot).build()
            )
        }
        viewModel.titleLiveData.observe(
            viewLifecycleOwner
        ) { resourceName: String -> updateTitle(resourceName) }
        // Drives the pull-to-refresh spinner. The call is ignored when the layout has no refresh
        // view.
        viewModel.showLoadingLiveData.observe(
            viewLifecycleOwner
        ) { showRefreshIndicator: Boolean -> swipeRefreshView?.setRefreshing(showRefreshIndicator) }
        // The write request uses the download-manager code, which is the only code
        // onRequestPermissionsResult in this class handles.
        viewModel.requestWritePermissionLiveData.observe(
            viewLifecycleOwner
        ) { requestWritePermission(REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER) }
        viewModel.requestReadPermissionLiveData.observe(
            viewLifecycleOwner
        ) { requestReadPermission(REQUEST_READ_EXTERNAL_STORAGE_FOR_UPLOAD_OPERATION) }
        // Uses startActivityForResult so the result comes back to onActivityResult in this
        // fragment.
        viewModel.activityLaunchRequestLiveData.observe(
            viewLifecycleOwner
        ) { request: ExplorerViewModel.ActivityLaunchRequest -> startActivityForResult(request.intent, request.requestCode) }
        // The rename dialog and the create-folder dialog below use the same fragment tag and the
        // same tag string.
        viewModel.renameDialogLiveData.observe(
            viewLifecycleOwner
        ) { resource: Resource ->
            ResourceNameDialogFragment.newRenameInstance(
                requireContext(),
                resource,
                "EXPLORER_NAME_DIALOG_EVENT_BUS_TAG"
            ).show(
                childFragmentManager,
                "ResourceNameDialogFragment"
            )
        }
        viewModel.createDialogLiveData.observe(
            viewLifecycleOwner
        ) {
            ResourceNameDialogFragment.newCreateFolderInstance(
                requireContext(),
                "EXPLORER_NAME_DIALOG_EVENT_BUS_TAG"
            ).show(
                childFragmentManager,
                "ResourceNameDialogFragment"
            )
        }
        // Forwards every field of the upload payload unchanged to PrepareFilesToUploadFragment,
        // which is shown in the child fragment manager.
        viewModel.uploadDialogLiveData.observe(
            viewLifecycleOwner,
            { payload: ExplorerViewModel.UploadPayload ->
                PrepareFilesToUploadFragment.start(
                    childFragmentManager,
                    payload.accountId,
                    payload.targetFolderResourceId,
                    payload.uris,
                    payload.dialogShouldCloseActivity,
                    payload.sharedFromAnotherApp
                )
            }
        )
        // The error is mapped to a snackbar message in showRenameError. A null or unmatched value
        // is only logged.
        viewModel.renameErrorLiveData.observe(
            viewLifecycleOwner
        ) { resourceNameError: ResourceNameError? ->
            showRenameError(
                resourceNameError
            )
        }
        // The size passed along is the thumbnail dimension of the current fileViewMode, converted
        // to pixels. The opener therefore gets the grid size in grid mode and the list size in
        // list mode.
        viewModel.openResourceLiveData.observe(
            viewLifecycleOwner
        ) { event: Event<OpenResourceState>? ->
            // each open request is handled only once
            event?.getContentIfNotHandled()?.let { openResourceState ->
                resourceOpener.handle(
                    openResourceState,
                    requireActivity(),
                    resources.getDimensionPixelSize(
                        getImageSize(
                            fileViewMode
                        )
                    ),
                    MediaBrowserActivity.MediaLaunchSource.RESOURCES,
                    childFragmentManager,
                    requireView()
                )
            }
        }
    }

    /**
     * Subclasses override this to turn the options menu off. onCreate passes the result to
     * setHasOptionsMenu.
     */
    protected open fun getEnableOptionsMenu(): Boolean = enableOptionsMenu

    /**
     * The reified T lets the provider look up T::class.java. The result is stored in the shared
     * viewModel field and cast back to T for the caller. Call this before super.onCreate so that
     * viewModel is set when onCreate uses it.
     */
    protected inline fun <reified T : ExplorerViewModel> createViewModel(): T {
        val viewModelProvider = ViewModelProvider(this, explorerViewModelFactory)
        viewModel = viewModelProvider[T::class.java]
        return viewModel as T
    }

    /**
     * Order matters here: the view model is initialized first, because
     * initThumbnailRequestBuilders reads its devicePerformanceIndicator. The adapter is built
     * last, and initRecyclerViewPreloaders in onViewCreated needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is null on a fresh start. After recreation it is the same bundle that
        // onSaveInstanceState passed to viewModel.storeNavigation.
        viewModel.initialize(savedInstanceState)
        val context: Context? = context
        if (context is HostActivityApi) {
            hostActivityApi = context
        }
        setHasOptionsMenu(getEnableOptionsMenu())
        initThumbnailRequestBuilders()
        // The checker reads selectionTracker each time it is called, since the tracker is only
        // created later, in onViewCreated.
        adapter = ResourceAdapter(requireActivity(), object : SelectionChecker<Resource> {
            override fun isSelected(item: Resource): Boolean = selectionTracker.isSelected(item)

            override fun isInSelectionMode(): Boolean = selectionTracker.hasSelection()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindView must come first, because every setup step in initializeViewListeners uses the
        // views it finds.
        bindView(view)
        initializeViewListeners(view)
        hostActivityApi?.setToolbarElevation(7f)
    }

    /**
     * The selection is restored here, once the recycler view has been set up.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only runs when a bundle exists. On a fresh start there is nothing to restore.
        savedInstanceState?.run { selectionTracker.onRestoreInstanceState(this) }
    }

    /**
     * Finds the list, the snackbar container, the optional fast scroller and the optional refresh
     * layout by their IDs.
     */
    private fun bindView(view: View) {
        recyclerView = view.findViewById(android.R.id.list)
        fragmentRoot = view.findViewById(R.id.snackbar_container)
        scrollBar = view.findViewById(R.id.drag_scroll_bar)
        swipeRefreshView = view.findViewById(R.id.pull_refresh_list)
    }

    /**
     * Preloaders come before setupRecyclerView, which attaches one of them. The selection tracker
     * needs the recycler and the adapter already set up. The action mode needs the tracker.
     * Pull-to-refresh comes last because its coordinator also uses the tracker.
     */
    private fun initializeViewListeners(view: View) {
        initRecyclerViewPreloaders()
        setupRecyclerView(view, fileViewMode)
        setupScrollbar()
        selectionTracker = createSelectionTracker()
        filesActionMode = getActionMode()
        // emptyStateViewManager is only assigned on the next line. This still works because
        // LiveData notifies a viewLifecycleOwner observer only once that owner is at least
        // STARTED, which happens after onViewCreated returns.
        observeViewModelState()
        emptyStateViewManager = EmptyStateViewManager(view)
        setupSwipeRefresh()
    }

    /**
     * The selection and the navigation go into the bundle. The scroll position is kept only in the
     * view model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        selectionTracker.onSaveInstanceState(outState)
        storeCurrentScrollPosition()
        viewModel.storeNavigation(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The two builders differ only in placeholder background and thumbnail size. Both use the same
     * corner radius dimension and the device performance flag.
     */
    private fun initThumbnailRequestBuilders() {
        gridThumbRequestBuilderProvider = ListGlideRequestBuilderProvider(
            this,
            R.drawable.cloud_shape_list_gray_background,
            getImageSize(FileViewMode.GRID),
            R.dimen.cloud_listitem_grid_radius,
            viewModel.devicePerformanceIndicator.isHighPerformingDevice
        )
        listThumbRequestBuilderProvider = ListGlideRequestBuilderProvider(
            this,
            R.drawable.cloud_shape_timeline_gray_background,
            getImageSize(FileViewMode.LIST),
            R.dimen.cloud_listitem_grid_radius,
            viewModel.devicePerformanceIndicator.isHighPerformingDevice
        )
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the scrollPosition getter yields a value
     * in both view modes.
     */
    private fun storeCurrentScrollPosition() {
        viewModel.currentScrollPosition = scrollPosition
    }

    /**
     * Does nothing until a position has been stored. The position is an item index, so after a
     * list-to-grid switch the same item comes back to the top, not the same pixel offset of the
     * layout. The stored value is not cleared here, so each non-empty load restores it again.
     */
    protected open fun restoreScrollPosition() {
        viewModel.currentScrollPosition?.let {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            layoutManager!!.scrollToPositionWithOffset(it.position, it.offset)
        }
    }

    /**
     * The preload counts depend on the device tier: high-end devices preload 40 list or 20 grid
     * thumbnails ahead, low-end devices 10 or 6. Thumbnail sizes are the list or grid dimension
     * rounded to whole pixels and are used for both width and height.
     */
    private fun initRecyclerViewPreloaders() {
        val listMaxPreload =
            if (viewModel.devicePerformanceIndicator.isHighPerformingDevice) LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE else LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        val gridMaxPreload =
            if (viewModel.devicePerformanceIndicator.isHighPerformingDevice) GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE else GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE
        val listThumbSize = resources.getDimension(getImageSize(FileViewMode.LIST)).roundToInt()
        val gridThumbSize = resources.getDimension(getImageSize(FileViewMode.GRID)).roundToInt()
        val listSizeProvider: ListPreloader.PreloadSizeProvider<Resource> =
            FixedPreloadSizeProvider<Resource>(listThumbSize, listThumbSize)
        val gridSizeProvider: ListPreloader.PreloadSizeProvider<Resource> =
            FixedPreloadSizeProvider<Resource>(gridThumbSize, gridThumbSize)
        // Both preloaders take the adapter as their model provider. Only the preloader attached in
        // setupRecyclerView for the current mode actually runs.
        listRecyclerViewPreloader = RecyclerViewPreloader(
            Glide.with(this),
            adapter,
            listSizeProvider,
            listMaxPreload
        )
        gridRecyclerViewPreloader = RecyclerViewPreloader(
            Glide.with(this),
            adapter,
            gridSizeProvider,
            gridMaxPreload
        )
    }

    /**
     * The fragment's tag is used as the selection ID, so a subclass using this default must be
     * added with a tag. String storage means the key provider maps each adapter item to a String
     * key, and those keys are what the bundle saves.
     */
    protected open fun createSelectionTracker(): CloudSelectionTracker<Resource> {
        return ExplorerSelectionTracker(
            SelectionTracker.Builder(
                tag!!,
                recyclerView,
                ExplorerItemKeyProvider(adapter),
                SelectionItemDetailsLookup(recyclerView),
                StorageStrategy.createStringStorage()
            ).build(),
            adapter,
            recyclerView
        )
    }

    /**
     * The activity provider lambda reads activity when it is called, not when the action mode is
     * built. The fragment is passed twice: once as the callback and once as the action handler.
     * viewModel.currentResourceId is read once, when the view is set up.
     */
    private fun getActionMode(): FilesActionMode<Resource> {
        val actionMode = FilesActionMode(
            FilesActionMode.ActivityProvider { activity },
            selectionTracker,
            tracker,
            viewModel.currentResourceId,
            this,
            this
        )
        actionMode.initializeActionModeListener()
        return actionMode
    }

    /**
     * Runs when the view is created and again on every view-mode change. The thumbnail provider
     * and holder creator are swapped before setAdapter, so rows rebound afterwards use the new
     * layout. clearOnScrollListeners removes the previous mode's preloader, and any other listener
     * added earlier, before the matching preloader is added. For view type 0, the pool may keep up
     * to 100 recycled holders.
     */
    private fun setupRecyclerView(view: View, fileViewMode: FileViewMode = FileViewMode.DEFAULT_VIEW_MODE) {
        recyclerView.setLayoutManager(buildLayoutManager(fileViewMode))
        adapter.setThumbnailRequestBuilderProvider(getThumbnailRequestBuilderProvider(fileViewMode))
        adapter.setViewHolderCreator(getViewHolderCreator(fileViewMode))
        view.findViewById<View>(R.id.layHeader).visibility = View.GONE
        recyclerView.setAdapter(adapter)
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 100)
        recyclerView.clearOnScrollListeners()
        val glideListeners = when (fileViewMode) {
            FileViewMode.GRID -> gridRecyclerViewPreloader
            FileViewMode.LIST -> listRecyclerViewPreloader
        }
        recyclerView.addOnScrollListener(glideListeners)
    }

    /**
     * When a caller gives only a title, -1 is passed unchanged as the description and as the
     * animation resource. The recycler view is hidden while the empty state shows.
     */
    private fun showEmptyScreen(@StringRes title: Int, description: Int = -1, @RawRes lottieRes: Int = -1) {
        recyclerView.visibility = View.GONE
        emptyStateViewManager.showState(title, description, EmptyStateAnimation.LottieAnimation(lottieRes))
    }

    /**
     * Childs should overwrite this if they need additional behaviour
     */
    protected open fun onSuccessfulLoad() {
        // The content is made visible before the scroll position is restored.
        showContentScreen()
        restoreScrollPosition()
    }

    private fun showContentScreen() {
        emptyStateViewManager.setVisible(false)
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Any value not listed, including null, is only logged as an error, and the user sees nothing.
     */
    private fun showRenameError(resourceNameError: ResourceNameError?) {
        when (resourceNameError) {
            ResourceNameError.NAME_IS_EMPTY -> cloudSnackbar.show(fragmentRoot, R.string.cloud_error_empty_name_not_allowed)
            ResourceNameError.NAME_TOO_LONG -> cloudSnackbar.show(fragmentRoot, R.string.cloud_name_too_long)
            ResourceNameError.NAME_NOT_VALID -> cloudSnackbar.show(fragmentRoot, R.string.cloud_name_not_valid)
            else -> Timber.e("Unknown error type: %s", resourceNameError)
        }
    }

    /**
     * The change is applied only when the options menu is allowed and the mode actually differs.
     * Otherwise fileViewMode stays as it was. The menu is invalidated so the switch icon updates,
     * and the scroll bar is rebound because setupRecyclerView installed a new layout manager.
     */
    private fun updateFileViewMode(newFileViewMode: FileViewMode) {
        if (OptionsMenuGuardian.isAllowedToAddOptionsMenu(this, hostApi.isAllInOne) && newFileViewMode !== fileViewMode) {
            fileViewMode = newFileViewMode
            setupRecyclerView(requireView(), newFileViewMode)
            requireActivity().invalidateOptionsMenu()
            setupScrollbar()
        }
    }

    /**
     * A new sort order invalidates the menu so the "sorted by" title updates. It also rebuilds the
     * scroll bar, whose bubble layout depends on the sort.
     */
    private fun updateSortMode(newSortOrder: SortOrder) {
        if (newSortOrder != adapter.sortOrder) {
            adapter.sortOrder = newSortOrder
            activity?.invalidateOptionsMenu()
            setupScrollbar()
        }
    }

    /**
     * The toolbar is touched only while the cloud tab is selected. The hamburger icon follows
     * viewModel.isRoot.
     */
    protected open fun updateTitle(resourceName: String) {
        if (HostHelper.isCloudTabSelected(activity)) {
            hostActivityApi?.updateToolbarTitle(resourceName)
            hostActivityApi?.showHamburger(viewModel.isRoot)
        }
    }

    /**
     * Sorting by name uses the large bubble layout; every other sort uses the timeline bubble. The
     * cast works in both view modes, since the grid manager is also a LinearLayoutManager.
     */
    private fun setupScrollbar() {
        if (scrollBar != null) {
            val sortOrder = adapter.sortOrder
            val sortItemModel = SortItemModel.fromSortOrder(sortOrder)
            if (sortItemModel === SortItemModel.NAME) {
                scrollBar!!.setViewProvider(CustomScrollerViewProvider(null, R.layout.cloud_resource_list_scroll_bubble_view_big))
            } else {
                scrollBar!!.setViewProvider(CustomScrollerViewProvider(null, R.layout.cloud_timeline_scroll_bubble_view))
            }
            scrollBar!!.setRecyclerView(recyclerView)
            scrollBar!!.setLinearLayoutManager(recyclerView.layoutManager as LinearLayoutManager)
        }
    }

    /**
     * The offset is the first child's top minus the list's top padding. For example, a child top
     * of 40 px with 16 px padding gives 24. With no children the offset is 0, and
     * findFirstVisibleItemPosition returns RecyclerView.NO_POSITION.
     */
    private val scrollPosition: ScrollPosition?
        get() {
            val layoutManager = recyclerView.layoutManager
            var scrollPosition: ScrollPosition? = null
            if (layoutManager is LinearLayoutManager) {
                val topView = recyclerView.getChildAt(0)
                val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
                val offset = topView?.top?.minus(recyclerView.paddingTop) ?: 0
                scrollPosition = ScrollPosition(firstItemPosition, offset)
            }
            return scrollPosition
        }

    /**
     * Returns whatever the view model reports for the back press.
     */
    fun backPressed(): Boolean = viewModel.backPressed()

    private fun getThumbnailRequestBuilderProvider(fileViewMode: FileViewMode): ListGlideRequestBuilderProvider {
        return when (fileViewMode) {
            FileViewMode.GRID -> gridThumbRequestBuilderProvider
            FileViewMode.LIST -> listThumbRequestBuilderProvider
        }
    }

    /**
     * Null means the mode from each FolderContentState is used. A subclass that returns a value
     * pins the layout to it.
     */
    protected open fun getFileViewMode(): FileViewMode? = null

    /**
     * New layout managers are built on every call, because a RecyclerView cannot reuse a manager
     * it has released.
     */
    private fun buildLayoutManager(fileViewMode: FileViewMode): LinearLayoutManager {
        listLayoutManager = LinearLayoutManager(activity)
        gridLayoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.cloud_grid_span))
        return when (fileViewMode) {
            FileViewMode.GRID -> gridLayoutManager
            FileViewMode.LIST -> listLayoutManager
        }
    }

    /**
     * The whole setup is skipped when the layout has no refresh view.
     * SelectionSwipeRefreshCoordinator receives the tracker, the list and the refresh layout.
     */
    private fun setupSwipeRefresh() {
        swipeRefreshView?.let {
            it.setClickable(true)
            it.setOnRefreshListener(this)
            it.setView(recyclerView)
            SelectionSwipeRefreshCoordinator(selectionTracker, recyclerView, it).coordinate()
        }
    }

    /**
     * Subclasses can return other creators. The adapter receives the chosen one in
     * setupRecyclerView.
     */
    protected open fun getViewHolderCreator(fileViewMode: FileViewMode): ViewHolderCreator<*> {
        return when (fileViewMode) {
            FileViewMode.GRID -> gridHolderCreator
            FileViewMode.LIST -> listHolderCreator
        }
    }

    /**
     * The default empty-folder title, subtitle and animation. Subclasses override this for other
     * empty screens.
     */
    protected open fun getEmptyMessage(): EmptyMessage {
        return EmptyMessage(
            R.string.cloud_empty_folder,
            R.string.cloud_empty_folder_subtext,
            R.raw.cloud_empty_state_folder
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // onPrepareOptionsMenu applies the same check, so setMenuItemsVisibility never looks up
        // items in a menu that never had them inflated.
        if (OptionsMenuGuardian.isAllowedToAddOptionsMenu(this, hostApi.isAllInOne)) {
            inflater.inflate(R.menu.cloud_menu_baselist_options, menu)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (OptionsMenuGuardian.isAllowedToAddOptionsMenu(this, hostApi.isAllInOne)) {
            setMenuItemsVisibility(menu)
        }
    }

    /**
     * The switch item always offers the other mode: in grid mode it shows the list icon and title,
     * and in list mode the grid ones.
     */
    protected open fun setMenuItemsVisibility(menu: Menu) {
        val switchViewItem = menu.findItem(R.id.menu_switch_view)
        switchViewItem.isVisible = true
        val sortOrderItem = menu.findItem(R.id.menu_sort_order)
        prepareSortOrderOption(sortOrderItem)
        menu.findItem(R.id.menu_select_all).isVisible = true
        when (fileViewMode) {
            FileViewMode.GRID -> {
                switchViewItem.setIcon(R.drawable.cloud_ic_view_list_actionbar)
                switchViewItem.setTitle(R.string.cloud_menu_list_view)
            }
            FileViewMode.LIST -> {
                switchViewItem.setIcon(R.drawable.cloud_ic_view_module_actionbar)
                switchViewItem.setTitle(R.string.cloud_menu_grid_view)
            }
        }
    }

    /**
     * The title is filled in with the label of the adapter's current sort order.
     */
    private fun prepareSortOrderOption(sortOrderItem: MenuItem) {
        val sortOrder = adapter.sortOrder
        val sortItemModel = SortItemModel.fromSortOrder(sortOrder)
        sortOrderItem.title = resources.getString(R.string.cloud_sorted_by, getString(sortItemModel.title))
        sortOrderItem.isVisible = true
    }

    /**
     * Returns true for the three handled items and the parent's result for anything else.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.menu_switch_view -> {
                // The position is stored before toggling, so when the new mode arrives the same
                // item index is restored in the other layout.
                storeCurrentScrollPosition()
                viewModel.toggleViewMode()
            }
            // The dialog reports back to this fragment through onSortOrderChanged.
            R.id.menu_sort_order -> SortOrderDialog.createDbBackedSortOrderDialog(
                viewModel.currentResourceId,
                this
            )
                .show(parentFragmentManager, SortOrderDialog::class.java.name)
            R.id.menu_select_all -> filesActionMode.selectAllItems()
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * Content is requested on every resume. The action mode is refreshed so it matches a selection
     * restored earlier in onViewStateRestored.
     */
    override fun onResume() {
        super.onResume()
        viewModel.requestFolderContent()
        filesActionMode.updateActionMode()
        registerEventBus()
    }

    override fun onPause() {
        super.onPause()
        // While paused the fragment is not registered, so OperationFinishedEvents posted in that
        // time do not reach onEvent.
        unregisterEventBus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101: result of the file picker for uploads
        if (101 == requestCode && Activity.RESULT_OK == resultCode) {
            CrashInfo.addBreadcrumb(GenericBreadcrumb("FilePicked for upload", "action"))
            if (data != null) {
                viewModel.uploadSelectedFiles(IntentResolver.getUris(data))
            } else {
                Timber.e("Files picker delivered empty data intent")
            }
        }
    }

    /**
     * Resetting navigation sends the view model back to the root folder.
     */
    override fun resetNavigationState() {
        viewModel.goBackToRoot()
    }

    /**
     * If a rationale should be shown, the request goes through a snackbar action; otherwise the
     * system dialog opens directly. Either way the result lands in onRequestPermissionsResult with
     * the same code.
     */
    private fun requestWritePermission(requestCode: Int) {
        val permission = AndroidPermissions.writePermission
        if (shouldShowRequestPermissionRationale(permission)) {
            showWritePermissionRequestSnackbar(requestCode)
        } else {
            requestPermissions(arrayOf(permission), requestCode)
        }
    }

    /**
     * Read permissions are requested through the activity, and only when it is a
     * TargetOperationActivity. With any other host the call is skipped.
     */
    private fun requestReadPermission(requestCode: Int) {
        (activity as? TargetOperationActivity)?.requestPermissions(AndroidPermissions.readPermissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the download-manager code is handled here; results for other codes are ignored.
        if (REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER == requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_DENIED) {
                // On denial the user is either asked again through the snackbar or told to change
                // it in settings. Both happen only while the view exists, and both then end the
                // action mode.
                view?.let {
                    if (shouldShowRequestPermissionRationale(AndroidPermissions.writePermission)) {
                        showWritePermissionRequestSnackbar(requestCode)
                    } else {
                        cloudSnackbar.show(
                            fragmentRoot,
                            R.string.cloud_read_storage_permission_snackbar_goto_settings
                        )
                    }
                    filesActionMode.finishActionMode()
                }
            } else {
                // The current selection is read for the download before the action mode is
                // finished.
                viewModel.onActionDownload(selectionTracker.selectedResources)
                filesActionMode.finishActionMode()
            }
        }
    }

    /**
     * The snackbar's action repeats the request with the same code, so its result returns to
     * onRequestPermissionsResult as well.
     */
    private fun showWritePermissionRequestSnackbar(requestCode: Int) {
        cloudSnackbar.show(
            SnackbarModel.Builder().view(fragmentRoot)
                .text(R.string.cloud_download_manager_write_permission)
                .onClickListener { v: View? ->
                    requestPermissions(
                        arrayOf(AndroidPermissions.writePermission),
                        requestCode
                    )
                }
                .build()
        )
    }

    /**
     * Returns a dimension resource ID, not pixels. Callers convert it with getDimension or
     * getDimensionPixelSize.
     */
    private fun getImageSize(viewMode: FileViewMode): Int =
        if (viewMode == FileViewMode.GRID) {
            R.dimen.cloud_file_grid_thumb_size
        } else {
            R.dimen.cloud_file_thumb_size
        }

    private fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on the main thread. Only a move whose target is the trash alias produces a snackbar.
     * The plural form is chosen from the operation's expected result count; for example, 3 selects
     * the form for three items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(opFinished: OperationFinishedEvent) {
        val operation = opFinished.operation
        if (operation is MoveResourcesOperation) {
            val operationCasted = operation
            if (operationCasted.targetResourceId == SmartDriveCommunicator.getAliases().trash) {
                cloudSnackbar.show(
                    fragmentRoot, resources.getQuantityString(
                        R.plurals.cloud_info_files_deleted,
                        operationCasted.builder().expectedResultPartsCount
                    )
                )
            }
        }
    }

    /**
     * Only reloads the content. The new sort order comes back through the folder state and is
     * applied in updateSortMode.
     */
    override fun onSortOrderChanged(sortOrder: SortOrder) {
        viewModel.requestFolderContent()
    }

    override fun onItemClicked(position: Int, explorerItem: Resource, isSelectable: Boolean) {
        // A selectable tap only toggles selection. A plain tap opens the resource only when
        // nothing is selected. While a selection exists, a non-selectable tap does nothing.
        if (isSelectable) {
            selectionTracker.toggleSelection(explorerItem)
        } else if (!selectionTracker.hasSelection()) {
            scrollBar?.let { TouchEventDispatcher.actionUp(it) }
            // The position is stored before navigating, so it can be restored when the view model
            // shows the content again.
            storeCurrentScrollPosition()
            viewModel.clickOnResource(explorerItem)
        }
    }

    /**
     * Called by pull-to-refresh. It reloads the folder and records a manual-refresh tracking
     * event.
     */
    override fun onRefresh() {
        viewModel.requestFolderContent()
        tracker.callTracker(TrackerSection.ACTION_MANUAL_REFRESH)
    }

    /**
     * Each action reads the current selection. Select-all returns false after selecting, download
     * returns the view model's result, and an unknown ID returns false. All other handled items
     * return true.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        CrashInfo.addBreadcrumb(GenericBreadcrumb("MenuItemClick: " + item.title, "action"))
        val itemId = item.itemId
        if (itemId == R.id.action_move_to_trash) {
            viewModel.onActionMoveToTrash(selectionTracker.selectedResources)
        } else if (itemId == R.id.action_copy) {
            viewModel.onActionCopy(selectionTracker.selectedResources)
        } else if (itemId == R.id.action_move) {
            viewModel.onActionMove(selectionTracker.selectedResources)
        } else if (itemId == R.id.action_select_all) {
            filesActionMode.selectAllItems()
            tracker.callTracker(TrackerSection.ITEM_SELECT_ALL)
            return false
        } else if (itemId == R.id.action_download) {
            return viewModel.onActionDownload(selectionTracker.selectedResources)
        } else if (itemId == R.id.action_rename) {
            // Rename is skipped when the tracker reports no single selected resource.
            val resource = selectionTracker.selectedResource
            if (resource != null) {
                viewModel.onActionRename(resource)
            }
        } else {
            Timber.w("Wow! We have got a strange menu item clicked: " + item.title + " with id " + itemId)
            return false
        }
        return true
    }

    /**
     * These flags tell FilesActionMode which actions to offer. Only open-in-folder is off here;
     * subclasses may override any of them.
     */
    override fun isSelectAllOptionEnabled(): Boolean = true

    override fun isOpenInFolderOptionEnabled(): Boolean = false

    override fun isCopyAndMoveEnabled(): Boolean = true

    override fun isDownloadOptionEnabled(): Boolean = true

    override fun isRenameAndDeleteEnabled(): Boolean = true

    override fun isSharingEnabled(): Boolean = true

    /**
     * While the action mode is active, the drawer is disabled, the bottom padding is removed and
     * the bottom navigation is hidden. onFinishActionMode reverses all three.
     */
    override fun onStartActionMode() {
        hostActivityApi?.run {
            enableDrawer(false)
            padToAccountForMailNavigationBar(false)
            hideBottomNavigation()
        }
    }

    override fun onFinishActionMode(inActionMode: Boolean) {
        hostActivityApi?.run {
            enableDrawer(true)
            padToAccountForMailNavigationBar(true)
            showBottomNavigation()
        }
    }

    override fun onSelectionChanged() {
    }

    /**
     * Only the bottom padding is set, and the other sides are set to 0. For example, a shown bar
     * gives cloud_bottom_padding converted to whole pixels, and a hidden bar gives 0.
     */
    private fun padToAccountForMailNavigationBar(isNavBarShown: Boolean) {
        val navigationBarHeight = if (isNavBarShown) {
            requireActivity().resources.getDimension(R.dimen.cloud_bottom_padding).toInt()
        } else {
            0
        }
        fragmentRoot.setPadding(0, 0, 0, navigationBarHeight)
    }

    /**
     * Passes the host's all-in-one flag on to the callers of this interface method.
     */
    override fun isAllinOne(): Boolean = hostApi.isAllInOne

    /**
     * Reloads the folder every time the host switches to this tab.
     */
    override fun onThisTabSelected() {
        viewModel.requestFolderContent()
    }

    companion object {
        /**
         * The request codes tell permission results apart. The preload counts are the maximum
         * number of thumbnails loaded ahead of scrolling, chosen by view mode and device tier.
         */
        private const val REQUEST_EXTERNAL_STORAGE_FOR_DOWNLOAD_MANAGER = 114
        private const val REQUEST_READ_EXTERNAL_STORAGE_FOR_UPLOAD_OPERATION = 1
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 10
        private const val LIST_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 40
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_LOW_END_DEVICE = 6
        private const val GRID_NUMBER_OF_PHOTOS_TO_PRELOAD_HIGH_END_DEVICE = 20
    }

    /**
     * The order of the fields matters, because observeViewModelState destructures this class into
     * title, description and animation.
     */
    data class EmptyMessage(
        @StringRes val title: Int,
        @StringRes val description: Int,
        @RawRes val lottieRes: Int
    )
}

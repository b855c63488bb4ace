/*
 * Shows a bottom-sheet share picker for one resource, offering the file itself or a share link,
 * and lists compatible apps in a grid. Arguments carry the account and resource into onCreate;
 * onViewCreated binds views, wires LiveData observers of an activity-scoped view model, then
 * starts that model. Observer callbacks drive the UI: tab state, share details, progress dialog,
 * error toasts, and launching other activities. Many paths end by finishing the host activity.
 * Finishing happens on dismissal, after a direct export or link share, on a download-finished bus
 * event, or on a specific share-detail result.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.DelayedProgressDialogStarter
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.UiManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.glide.CachingGlideUrl
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThumbnailUtils
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.ui.IconHelper
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import java.util.Locale
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The host activity sees this fragment through the enter-animation callback, which starts the
 * settings icon animation.
 */
internal class SharingPickerDialogFragment : BottomSheetDialogFragment(),
    OnEnterAnimationCompleteListener {
    @Inject
    internal lateinit var labelsProvider: ShareLabelsProvider

    @Inject
    internal lateinit var fileHandler: FileHandler

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var viewModelFactory: SharingPickerViewModelFactory

    private lateinit var resource: Resource
    private lateinit var accountId: AccountId
    private lateinit var viewModel: SharingPickerViewModel
    private lateinit var uiManager: UiManager

    /**
     * Adapter used while the link tab is shown; its items come from the view model's
     * link-compatible app list.
     */
    @Inject
    internal lateinit var appsListAdapter: SharingPickerAdapter

    /**
     * A second injected adapter, swapped in for the file tab; it holds apps that can receive the
     * binary file.
     */
    @Inject
    internal lateinit var appsListForBinaryAdapter: SharingPickerAdapter

    /**
     * Created in initViews; observers rely on it, so it must exist before initViewModel registers
     * them.
     */
    private lateinit var delayedProgressDialogStarter: DelayedProgressDialogStarter
    /**
     * These lazy bindings call requireView() on first access and keep the found view. They may
     * only be touched once the view exists, which is from onViewCreated on.
     */
    private val expiredIndicator: ImageView by lazyBindView(R.id.ic_expired_indicator)
    private val thumbnail: ImageView by lazyBindView(R.id.ic_thumb)
    private val btnSettings: ImageView by lazyBindView(R.id.btn_settings)
    private val btnLink: View by lazyBindView(R.id.btn_link)
    private val btnCreateLink: View by lazyBindView(R.id.btn_create_link)
    private val copy: ImageView by lazyBindView(R.id.ic_copy)
    private val name: TextView by lazyBindView(R.id.tv_name)
    private val link: TextView by lazyBindView(R.id.tv_link)
    private val linkTitle: TextView by lazyBindView(R.id.tv_link_title)
    private val tvTitle: TextView by lazyBindView(R.id.tv_title)
    private val tabLayout: TabLayout by lazyBindView(R.id.cloud_sharing_picker_tab_layout)
    private val rvAppsList: RecyclerView by lazyBindView(R.id.rv_apps_list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first so that the injected fields are ready before any other lifecycle
        // step uses them.
        ComponentProvider.getApplicationComponent().inject(this)
        // Both arguments are written by newInstance; if either is missing the non-null assertion
        // throws here.
        accountId = requireArguments().getParcelable<AccountId>(ACCOUNT_ID_KEY)!!
        resource = requireArguments().getParcelable<Resource>(RESOURCE_KEY)!!
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onCreate from failing; onDestroy pairs this with unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {
        return inflater.inflate(R.layout.cloud_fragment_sharing_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initViews creates delayedProgressDialogStarter and uiManager, which the
        // observers use, and initViewModel ends by calling initialize, which may deliver values to
        // those observers at once.
        initViews()
        initViewModel() // Needs initialized views
        setupAppsList()
        loadThumbnail()
    }

    override fun onStart() {
        super.onStart()
        // In landscape the sheet's collapsed height may not show the content, so the sheet
        // container (the view's parent) is forced fully expanded.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BottomSheetBehavior.from(requireView().parent as View).state =
                BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onEnterAnimationCompleted() {
        animateSettingsIcon()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the activity is finishing, so a share is not requested for a screen that
        // is closing.
        if (!requireActivity().isFinishing) {
            viewModel.maybeCreateAShare()
        }
    }

    private fun initViewModel() {
        // Scoped to the activity rather than the fragment, so the same model instance is shared
        // with the host and kept across configuration changes.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)[SharingPickerViewModel::class.java]
        // Each new share detail re-applies the current tab, because onLinkTabSelected reads
        // shared/expired flags from this LiveData. Only SEND_FILE maps to the file tab; any other
        // state, including null, shows the link tab. A null isExpired counts as not expired.
        viewModel.shareDetailsLiveData.observe(viewLifecycleOwner, Observer { shareDetailModel ->
            if (viewModel.sharingStateLiveData.value == SharingPickerViewModel.SharingState.SEND_FILE) {
                onFileTabSelected()
            } else {
                onLinkTabSelected()
            }
            name.text = shareDetailModel.name
            link.text = shareDetailModel.shareUrl
            setExpiredState(shareDetailModel.isExpired == true)
            delayedProgressDialogStarter.cancel()
        })
        viewModel.compatibleAppsForLinkLiveData.observe(viewLifecycleOwner, Observer { appsForLink -> appsListAdapter.setItems(appsForLink) })
        viewModel.compatibleAppsForBinaryLiveData.observe(viewLifecycleOwner, Observer { appsForBinary -> appsListForBinaryAdapter.setItems(appsForBinary) })
        viewModel.openShareDetailsLiveData.observe(viewLifecycleOwner, Observer { resource ->
            if (uiManager.performConnectionStateCheckAndShowSnackbar()) {
                ShareDetailActivity.startShareDetailActivityForResult(this@SharingPickerDialogFragment, resource, SHARE_DETAIL_REQUEST_CODE)
            }
        })
        viewModel.canShowBlockingDialogLiveData.observe(viewLifecycleOwner, Observer { showBlockingDialog: Boolean ->
            if (showBlockingDialog) {
                delayedProgressDialogStarter.showDelayed(resources)
            } else {
                delayedProgressDialogStarter.cancel()
            }
        })
        // Tracks and switches tabs only for the three known states; any other state value is
        // ignored.
        viewModel.sharingStateLiveData.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                SharingPickerViewModel.SharingState.SEND_FILE -> {
                    tracker.callTracker(TrackerSection.PI_SHARE_FILE)
                    onFileTabSelected()
                }
                SharingPickerViewModel.SharingState.SEND_LINK, SharingPickerViewModel.SharingState.SEND_FOLDER_LINK -> {
                    tracker.callTracker(TrackerSection.PI_SHARE_LINK)
                    onLinkTabSelected()
                }
                else -> {
                }
            }
        })
        // LINK_CREATION_FAILED gets its own message; every other error type is reported as a
        // missing internet connection.
        viewModel.shareCreationErrorLiveData.observe(viewLifecycleOwner, Observer { errorType ->
            if (errorType == SharingPickerViewModel.ErrorType.LINK_CREATION_FAILED) {
                StyledToast.make(requireActivity(), getString(R.string.cloud_quick_share_failed), Toast.LENGTH_LONG).show()
            } else {
                StyledToast.make(requireActivity(), getString(R.string.cloud_no_internet_connection), Toast.LENGTH_LONG).show()
            }
        })
        // Targets whose class name contains "clipboard" in any case receive only the bare URL. For
        // example, a class named CopyToClipboardActivity lowercases to a match. All other apps
        // receive the full formatted message, and the host activity finishes afterwards.
        viewModel.launchActivityForSharingLinkLiveData.observe(viewLifecycleOwner, Observer { (shareDetail, item) ->
            tracker.callTracker(TrackerSection.ITEM_SHARE_LINK)
            val message = if (item.className.lowercase(Locale.US).contains("clipboard")) shareDetail.shareUrl!! else getShareIntentMessage(shareDetail)
            PickerItemActivityLauncher.launchActivityForSharingLink(requireContext(), item, message)
            requireActivity().finish()
        })
        viewModel.animateSettingButtonLiveData.observe(viewLifecycleOwner, Observer { animateSettingsIcon() })
        // A file already on the device is exported directly and the activity finishes. Otherwise
        // the download is started only after the connection check passes, and finishing waits for
        // the DownloadFinishedEvent handled in onEvent.
        viewModel.downloadForSharingBinaryLiveData.observe(viewLifecycleOwner, Observer { (sharedResource, item) ->
            tracker.callTracker(TrackerSection.ITEM_SHARE_FILE)
            if (fileHandler.isAlreadyDownloaded(sharedResource)) {
                PickerItemActivityLauncher.launchActivityForFileExport(
                    requireContext(),
                    ComponentName(item.packageName, item.className),
                    viewModel.resource,
                    accountId
                )
                requireActivity().finish()
            } else {
                if (uiManager.performConnectionStateCheckAndShowSnackbar()) {
                    fileHandler.downloadResourceWithFragment(
                        requireActivity(),
                        sharedResource,
                        fileMode = FileMode.MODE_SHARE,
                        componentName = ComponentName(item.packageName, item.className)
                    )
                }
            }
        })
        // Called last so every observer is registered before the model starts publishing.
        viewModel.initialize(resource)
    }

    private fun setExpiredState(expired: Boolean) {
        // Half opacity marks the link row as expired without hiding it; 1.0 restores it.
        val alpha = if (expired) 0.5f else 1.0f
        link.alpha = alpha
        linkTitle.alpha = alpha
        copy.alpha = alpha
    }

    /**
     * Exactly one of the two buttons is visible: the existing-link button when shared, otherwise
     * the create-link button.
     */
    private fun showCorrectShareButton(isShared: Boolean) {
        if (isShared) {
            btnLink.visibility = View.VISIBLE
            btnCreateLink.visibility = View.GONE
        } else {
            btnLink.visibility = View.GONE
            btnCreateLink.visibility = View.VISIBLE
        }
    }

    private fun hintAppListBeingSelectable(isSelectable: Boolean) {
        // The list is only dimmed, not disabled; taps still reach the view model, which decides
        // what happens.
        rvAppsList.alpha = if (isSelectable) SELECTABLE_CELL_ALPHA else HINT_ALPHA
    }

    private fun loadThumbnail() {
        val thumbSize = resources.getDimensionPixelSize(R.dimen.cloud_file_thumb_size)
        // When no thumbnail URL can be built the model is null. Glide then shows the placeholder,
        // here the resource's type icon.
        val thumbnailUrl = ThumbnailUtils.buildThumbnailUrl(resource, thumbSize)
        val glideUrl = if (thumbnailUrl != null) {
            CachingGlideUrl(HeaderProvider(requireContext()), thumbnailUrl, thumbSize)
        } else {
            null
        }
        // The 4 dp radius is converted to pixels for the current screen density before
        // RoundedCorners uses it.
        val cornerRadiusPx = DeviceUtils.dpToPx(requireContext(), DIALOG_THUMB_CORNER_RADIUS)
        Glide.with(this)
            .load(glideUrl)
            .placeholder(resourceIconDrawable)
            .transform(CenterCrop(), RoundedCorners(cornerRadiusPx))
            .into(thumbnail)
    }

    /**
     * Recomputed on every read: folders get the selectable folder icon, and files get an icon
     * chosen from name and MIME type.
     */
    private val resourceIconDrawable: Drawable?
        get() {
            val resId: Int = if (resource.isContainer) {
                R.drawable.cloud_ic_thumb_folder_selectable
            } else {
                IconHelper.getFileIconRes(resource.name, resource.mimeType)
            }
            return AppCompatResources.getDrawable(requireContext(), resId)
        }

    private fun initViews() {
        val fragmentManager = childFragmentManager
        delayedProgressDialogStarter = DelayedProgressDialogStarter(fragmentManager)
        // The child fragment manager hosts the progress dialog, so it is tied to this fragment
        // rather than the activity.
        uiManager = UiManager(requireActivity(), view, fragmentManager)
        btnSettings.setOnClickListener { viewModel.onSettingsClicked() }
        btnCreateLink.setOnClickListener { viewModel.onMakeShareableClicked() }
        initializeTabLayout()
        link.setOnClickListener { copyToClipboard() }
        copy.setOnClickListener { copyToClipboard() }
        // Sets the initial animated drawable; onLinkTabSelected may later replace it with the
        // error variant.
        setSettingsAnimatedVectorDrawableRes(R.drawable.cloud_ic_settings_animated)
    }

    private fun initializeTabLayout() {
        // Folders have no file tab, so the tabs are hidden and only link sharing is offered.
        if (resource.isContainer) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
                override fun onTabSelected(tab: Tab) {
                    // Position 0 is the file tab and any other position is the link tab. Choosing
                    // the link tab also plays the settings icon animation.
                    if (tab.position == 0) {
                        viewModel.onSendFileModeSelected()
                    } else {
                        viewModel.onSendLinkModeSelected()
                        animateSettingsIcon()
                    }
                }

                override fun onTabUnselected(tab: Tab) {
                    // No need to react to this callback.
                }

                // Reselection is ignored, so the programmatic select() of an already current tab
                // in onLinkTabSelected/onFileTabSelected does not call back into the view model.
                override fun onTabReselected(tab: Tab) {
                    // No need to react to this callback.
                }
            })
        }
    }

    /**
     * Copies link of the shared object to clipboard
     */
    private fun copyToClipboard() {
        // If no share details are loaded yet, the clip text is null; the toast and tracking still
        // run.
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, viewModel.shareDetailsLiveData.value?.shareUrl))
        StyledToast
            .make(requireActivity(), R.string.cloud_sharing_url_copied, Toast.LENGTH_SHORT)
            .show()
        tracker.callTracker(TrackerSection.SHARE_LINK_CLICKED)
    }

    private fun setupAppsList() {
        // Clicks are only forwarded; the view model decides whether to share the link or the
        // binary and answers through LiveData.
        appsListAdapter.setOnPickerItemClickListener(object : OnPickerItemClickListener {
            override fun onPickerItemClicked(pickerItem: PickerItem.AppItem) {
                viewModel.onAppSupportingLinksSharingClicked(pickerItem)
            }
        })
        appsListForBinaryAdapter.setOnPickerItemClickListener(object : OnPickerItemClickListener {
            override fun onPickerItemClicked(pickerItem: PickerItem.AppItem) {
                viewModel.onAppSupportingLinksSharingBinaryClicked(pickerItem)
            }
        })
        // Four columns: ordinary app cells take one span each, so four fit per row. A view type 1
        // item takes all four spans, filling its row alone.
        val layoutManager = GridLayoutManager(requireContext(), GRID_LAYOUT_COLUMNS)
        layoutManager.spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // items of view type 1 take the whole row
                return if (rvAppsList.adapter!!.getItemViewType(position) == 1) {
                    layoutManager.spanCount
                } else {
                    SINGLE_SPAN_CELL
                }
            }
        }
        rvAppsList.setHasFixedSize(true)
        rvAppsList.layoutManager = layoutManager
        // Starts with the link adapter; the tab handlers swap adapters later.
        rvAppsList.adapter = appsListAdapter
    }

    private fun setSettingsAnimatedVectorDrawableRes(
        @DrawableRes animatedVectorDrawableRes: Int
    ) {
        // create returns null if the resource cannot be loaded, and the assertion below would then
        // throw.
        val drawable = AnimatedVectorDrawableCompat.create(
            btnSettings.context, animatedVectorDrawableRes
        )
        btnSettings.setImageDrawable(drawable!!)
    }

    private fun animateSettingsIcon() {
        val drawable = btnSettings.drawable
        // Only an animated compat drawable can be started; any other drawable is left as is.
        if (drawable is AnimatedVectorDrawableCompat) {
            drawable.start()
        }
    }

    private fun onLinkTabSelected() {
        // Missing share details count as not shared and not expired.
        val isShared = viewModel.shareDetailsLiveData.value?.isShared ?: false
        val isExpired = viewModel.shareDetailsLiveData.value?.isExpired ?: false
        if (resource.isContainer) {
            tvTitle.setText(R.string.cloud_share_folder_link_description)
        } else {
            tvTitle.setText(R.string.cloud_share_link_description)
        }

        btnSettings.visibility = if (isShared) View.VISIBLE else View.INVISIBLE

        // also animate to/from error state
        val showExpiredHint = isShared && isExpired
        expiredIndicator.visibility = if (showExpiredHint) View.VISIBLE else View.INVISIBLE
        setSettingsAnimatedVectorDrawableRes(
            if (showExpiredHint)
                R.drawable.cloud_ic_settings_error_animated
            else
                R.drawable.cloud_ic_settings_animated
        )

        // Show proper share buttons
        showCorrectShareButton(isShared)
        // Passing true removes and recycles the old views, so cells from the other adapter are not
        // reused.
        rvAppsList.swapAdapter(appsListAdapter, true)
        hintAppListBeingSelectable(!isExpired && isShared)
        // Keeps the tab strip in step when the change came from the view model rather than a tap.
        tabLayout.getTabAt(1)?.select()
    }

    private fun onFileTabSelected() {
        // The file tab has no link state, so settings, expiry indicator and share buttons are all
        // hidden, and the app list is always shown as selectable.
        tvTitle.setText(R.string.cloud_share_file_description)
        btnSettings.visibility = View.INVISIBLE
        expiredIndicator.visibility = View.INVISIBLE
        hideShareButton()
        rvAppsList.swapAdapter(appsListForBinaryAdapter, true)
        hintAppListBeingSelectable(true)
        tabLayout.getTabAt(0)?.select()
    }

    private fun hideShareButton() {
        btnLink.visibility = View.GONE
        btnCreateLink.visibility = View.GONE
    }

    private fun getShareIntentMessage(shareDetailModel: SharingPickerViewModel.ShareDetailModel): String {
        val appName = resources.getString(R.string.cloud_app_name_branded)
        // Only an explicit true adds the writable note; false or null leaves it empty.
        val writableText = if (shareDetailModel.writable == true) {
            getString(R.string.cloud_sharing_share_writable_text)
        } else {
            ""
        }
        // An expiration of -1 produces no expiry text; any other value is formatted into a date
        // phrase by the labels provider.
        val expirationTimeText = if (shareDetailModel.expiration != -1L) {
            getString(
                R.string.cloud_sharing_share_expiration_text,
                labelsProvider.getShareExpirationDateText(shareDetailModel.expiration!!)
            )
        } else {
            ""
        }
        // The five arguments fill the format string in this order: name, branded app name, URL,
        // writable text, expiration text.
        return resources.getString(
            R.string.cloud_sharing_share_url_text,
            shareDetailModel.name,
            appName,
            shareDetailModel.shareUrl,
            writableText,
            expirationTimeText
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity
        // During a configuration change the activity is being recreated, so it is not finished;
        // otherwise closing the sheet closes the whole screen.
        if (activity != null && !activity.isChangingConfigurations) {
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SHARE_DETAIL_REQUEST_CODE) {
            // Result code 2 finishes the host. Any other result from the detail screen may have
            // changed the share, so the sharing state is reloaded.
            if (resultCode == 2) {
                getActivity()?.finish()
            } else {
                viewModel.refreshSharingState()
            }
        } else {
            Timber.w("bad activity result")
        }
    }

    /**
     * Delivered on the main thread, so finishing the activity here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadProgressDialogFragment.DownloadFinishedEvent) {
        getActivity()?.finish()
    }

    override fun onDestroy() {
        // Matches the registration in onCreate so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val ACCOUNT_ID_KEY = "ACCOUNT_ID_KEY"
        private const val RESOURCE_KEY = "RESOURCE_ID"
        private const val GRID_LAYOUT_COLUMNS = 4
        /**
         * Lets onActivityResult tell the share-detail result apart from any other request.
         */
        private const val SHARE_DETAIL_REQUEST_CODE = 0x11

        // low alpha means the applications cell is less opaque, this makes it look disabled
        private const val SELECTABLE_CELL_ALPHA = 1f
        /**
         * Dimming level used when the list is not selectable; SELECTABLE_CELL_ALPHA is full
         * opacity.
         */
        private const val HINT_ALPHA = 0.4f
        private const val DIALOG_THUMB_CORNER_RADIUS = 4
        private const val SINGLE_SPAN_CELL = 1

        /**
         * Storing the values as arguments lets the system restore them when it recreates the
         * fragment. onCreate reads them back with the same keys.
         */
        fun newInstance(accountId: AccountId, resource: Resource): SharingPickerDialogFragment {
            val fragment = SharingPickerDialogFragment()
            val args = Bundle()
            args.putParcelable(RESOURCE_KEY, resource)
            args.putParcelable(ACCOUNT_ID_KEY, accountId)
            fragment.arguments = args
            return fragment
        }
    }
}

/**
 * Lazily looks up the view with the given id in the fragment's view.
 */
private fun <T : View> Fragment.lazyBindView(
    @IdRes viewId: Int,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE
): Lazy<T> = lazy(mode) { requireView().findViewById<T>(viewId) }

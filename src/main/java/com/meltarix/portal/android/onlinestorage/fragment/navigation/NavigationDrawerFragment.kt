/*
 * Builds the side navigation drawer for the online storage module: entries that switch the host's
 * SmartDriveFragment between root, trash, shares and photos views, links to downloads, settings
 * and about, a storage quota bar, an optional in-app purchase banner and a lock button. The
 * highlighted entry is kept in selectedItem, restored from saved state or derived from the main
 * fragment's active child. Quota flows from an optional server download into the account's stored
 * quota, which is read on an IO thread and shown on the main thread; onResume and EventBus account
 * events repeat this. onAttach must receive a HostActivityApi before onCreateView, and bindView
 * must run before anything that touches the lateinit views.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.ui.AdBannerFragment
import com.meltarix.portal.android.inapppurchase.ui.OnBannerClickListener
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.FolderManagerOpener
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.QuotaDefinition
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.android.onlinestorage.preferences.about.AboutActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.tracking.UpsellingLabelBuilder
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingEntryPoint
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import com.meltarix.portal.android.onlinestorage.utils.drawing.StorageIndicatorColorProvider
import com.meltarix.portal.android.onlinestorage.widget.DrawerMenuItem

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Implements OnBannerClickListener so a click in the child AdBannerFragment reaches
 * launchIapPages. Dependencies are field-injected in the init block, so they are ready from
 * construction, before any lifecycle callback.
 */
class NavigationDrawerFragment : Fragment(), NavigationDrawerFragmentApi, OnBannerClickListener {

    @Inject
    lateinit var customTabsLauncher: CustomTabsLauncher

    @Inject
    lateinit var hostApi: HostApi

    @Inject
    lateinit var fileModule: FileModule

    /**
     * Supplies the navigation tags that getSelectionFromMainFragment compares against to map the
     * active child fragment to index 0 or 1.
     */
    @Inject
    lateinit var resourceExplorerProvider: ResourceExplorerProvider

    @Inject
    lateinit var tracker: Tracker

    /**
     * Runs DownloadUserInfoCommand and then calls back into loadQuotaFromDBForSelectedAccount.
     */
    @Inject
    lateinit var rxCommandExecutor: RxCommandExecutor

    @Inject
    internal lateinit var folderManagerOpener: FolderManagerOpener

    @Inject
    lateinit var onlineStorageAccountManager: OnlineStorageAccountManager

    @Inject
    lateinit var upsellingLabelBuilder: UpsellingLabelBuilder

    @Inject
    lateinit var upsellingPerformer: UpsellingPerformer

    /**
     * Shows the used share of storage as a percentage; its max is forced to 100 wherever progress
     * is set.
     */
    private lateinit var progressBar: ProgressBar

    private lateinit var textSpaceAvailable: TextView

    private lateinit var textSpaceTotal: TextView

    private lateinit var rootMenuItem: DrawerMenuItem

    private lateinit var trashMenuItem: DrawerMenuItem

    private lateinit var downloadsMenuItem: DrawerMenuItem

    private lateinit var photosMenuItem: DrawerMenuItem

    private lateinit var sharesMenuItem: DrawerMenuItem

    private lateinit var settingsMenuItem: DrawerMenuItem

    private lateinit var aboutMenuItem: DrawerMenuItem

    /**
     * Set in onAttach, which throws unless the activity implements HostActivityApi, so the
     * non-null assertions after attachment rely on that order.
     */
    private var hostActivityApi: HostActivityApi? = null

    private lateinit var lockAppButton: RelativeLayout

    private lateinit var iapAdBanner: FrameLayout

    private lateinit var navigationDrawerScrollview: ScrollView

    private lateinit var navigationDrawerScrollviewContainer: FrameLayout

    /**
     * Captured once in onCreateView from the scroll view container and then mutated in place by
     * changeLockAppButtonVisibility, which onResume calls after onCreateView has set it.
     */
    private var containerLayoutParams: RelativeLayout.LayoutParams? = null

    /**
     * Holds the current stored-quota read; it is disposed before a new read starts and in onPause,
     * so only the latest read can update the views.
     */
    private var quotaDefinitionDisposable: Disposable? = null

    private lateinit var headerSettingsButton: ImageButton

    /**
     * Helper view for Cloud-Not-Supported
     */
    private lateinit var notSupportedView: View

    private lateinit var drawerItemContainer: LinearLayout

    /**
     * Stays false until the banner coroutine has checked the entry point, so any earlier
     * setIapAdBannerVisibility call hides the banner.
     */
    private var isUpsellingEntryPointAvailable: Boolean = false

    // 0 = root, 1 = trash, 2 = shares, 3 = photos
    private var selectedItem = 0

    init {
        // Injection runs at construction; touching an injected lateinit field before this line
        // would throw UninitializedPropertyAccessException.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Saved state takes precedence; for example after a rotation with the trash selected the
        // bundle holds 1 and the main fragment is not consulted.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_ITEM_KEY)) {
            selectedItem = savedInstanceState.getInt(SELECTED_ITEM_KEY)
        } else {
            selectedItem = getSelectionFromMainFragment()
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val boundView = inflater.inflate(R.layout.cloud_fragment_navigation_drawer, container, false)
        // Must precede maybeShowGearIcon, the quota load and setSelection, which all read views
        // assigned here.
        bindView(boundView)
        maybeShowGearIcon()
        // When the host supplies no accounts fragment, container_accounts stays empty.
        val accountsFragment = ComponentProvider.getApplicationComponent().hostApi.accountsFragment
        if (accountsFragment != null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.container_accounts, accountsFragment)
                .commit()
        }
        loadQuotaDetailsFromServer()
        // The cast requires the container's parent to be a RelativeLayout; the params are kept for
        // the lock button margin changes made in onResume.
        containerLayoutParams = navigationDrawerScrollviewContainer.layoutParams as RelativeLayout.LayoutParams
        setSelection(selectedItem)

        // In all-in-one mode the settings entry is hidden and the header gear icon from
        // maybeShowGearIcon opens settings instead.
        settingsMenuItem.visibility = if (hostApi.isAllInOne) View.GONE else View.VISIBLE

        return boundView
    }

    private fun maybeShowGearIcon() {
        // The gear appears only in all-in-one mode with at least one account; otherwise its
        // visibility is left as the layout defines it.
        if (hostApi.isAllInOne && onlineStorageAccountManager.listOfAccounts.isNotEmpty()) {
            headerSettingsButton.visibility = View.VISIBLE
            headerSettingsButton.setOnClickListener {
                onGearIconClicked()
            }
        }
    }

    private fun onGearIconClicked() {
        val drawable = headerSettingsButton.drawable
        // Plays the icon's animation when the drawable supports it, then opens settings in every
        // case.
        if (drawable is Animatable) {
            (drawable as Animatable).start()
        }
        openSettings()
    }

    private fun openSettings() {
        requireActivity().startActivity(fileModule.settings.getIntentToSettingsActivity(requireActivity()))
        tracker.callTracker(TrackerSection.SETTINGS_OPEN)
    }

    private fun bindView(boundView: View) {
        headerSettingsButton = boundView.findViewById(R.id.drawer_button_settings)

        progressBar = boundView.findViewById(R.id.drawer_progressbar_spaceused)
        textSpaceAvailable = boundView.findViewById(R.id.drawer_text_storage_used)
        textSpaceTotal = boundView.findViewById(R.id.drawer_text_storage_total)

        aboutMenuItem = boundView.findViewById(R.id.drawer_item_about)
        rootMenuItem = boundView.findViewById(R.id.drawer_item_root)
        photosMenuItem = boundView.findViewById(R.id.drawer_item_photos)
        downloadsMenuItem = boundView.findViewById(R.id.drawer_item_downloads)
        settingsMenuItem = boundView.findViewById(R.id.drawer_item_settings)
        trashMenuItem = boundView.findViewById(R.id.drawer_item_trash)
        sharesMenuItem = boundView.findViewById(R.id.drawer_item_shares)
        lockAppButton = boundView.findViewById(R.id.drawer_lock_app)
        navigationDrawerScrollviewContainer = boundView.findViewById(R.id.drawer_scrollview_container)
        navigationDrawerScrollview = boundView.findViewById(R.id.drawer_scrollview)
        notSupportedView = boundView.findViewById(R.id.not_supported_view_drawer)
        drawerItemContainer = boundView.findViewById(R.id.drawer_item_container)
        val appNameTextView = boundView.findViewById<TextView>(R.id.drawer_logo_text)
        // Keeps the current typeface and applies a style read from an integer resource, so the
        // style can differ per resource qualifier.
        appNameTextView.setTypeface(
            appNameTextView.typeface,
            resources.getInteger(R.integer.cloud_navigation_drawer_logo_text_style)
        )

        setUpIapAdBanner(boundView)

        boundView.findViewById<View>(R.id.drawer_storageleft_container).setOnClickListener { onStorageLeftContainerClick() }

        lockAppButton.setOnClickListener { onLockAppClicked() }

        // All seven entries share one handler that dispatches on the clicked view's id.
        trashMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        aboutMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        rootMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        photosMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        downloadsMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        sharesMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
        settingsMenuItem.setOnClickListener { this.onDrawerItemClicked(it) }
    }

    // Derives the drawer selection from the fragment currently shown in the main fragment.
    private fun getSelectionFromMainFragment(): Int {
        val mainFragment = hostActivityApi!!.currentMainFragment
        // Falls back to 0 (root) when the main fragment is not a SmartDriveFragment, its active
        // child is not Tagable, or the tag is unknown; for example "StableTimelineFragment" maps
        // to 3 and "SharesFragment" to 2.
        var selectedItem = 0
        if (mainFragment is SmartDriveFragment) {
            val activeFragment = mainFragment.currentActiveFragment
            if (activeFragment is Tagable) {
                val navigationTag = activeFragment.navigationTag
                selectedItem = if (StringUtils.areEqual(
                        navigationTag,
                        resourceExplorerProvider.provideResourceExplorerNavigationTag()
                    )
                ) {
                    0
                } else if (StringUtils.areEqual(
                        navigationTag,
                        resourceExplorerProvider.provideTrashExplorerNavigationTag()
                    )
                ) {
                    1
                } else if (StringUtils.areEqual(navigationTag, "SharesFragment")) {
                    2
                } else if (StringUtils.areEqual(navigationTag, "TimelineFragment") || StringUtils.areEqual(navigationTag, "StableTimelineFragment")) {
                    3
                } else {
                    0
                }
            }
        }
        return selectedItem
    }

    override fun onStart() {
        super.onStart()
        // The guard prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        // Unregistering before super.onStop stops GenericAccountEvent delivery once the fragment
        // is no longer started.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    private fun setUpIapAdBanner(boundView: View) {
        iapAdBanner = boundView.findViewById(R.id.iap_ad_banner)
        // The IAP launcher is registered before the coroutine, so a banner click can already start
        // the upsell flow.
        upsellingPerformer.setupIapLauncher(this, childFragmentManager)

        // lifecycleScope cancels this coroutine, including the delay below, when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            val iapIdentifier = UpsellingEntryPoint.DrawerBanner().getIapIdentifier()
            // The result is kept in a field because setIapAdBannerVisibility reads it again on
            // every resume and account event.
            isUpsellingEntryPointAvailable = InAppPurchaseApi.isEntryPointAvailable(
                iapIdentifier
            )

            if (isUpsellingEntryPointAvailable) {
                val pricing = InAppPurchaseApi.getCheapestPricingForEntryPoint(
                    requireContext(),
                    UpsellingEntryPoint.DrawerBanner().getIapIdentifier()
                )
                // commitAllowingStateLoss does not throw when the state was already saved, which
                // can happen because this runs whenever the coroutine resumes.
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.iap_ad_banner, AdBannerFragment.newInstance(
                            R.drawable.cloud_iap_banner_icon,
                            resources.getString(R.string.cloud_iap_banner_title),
                            resources.getString(R.string.cloud_iap_banner_detail, pricing),
                            resources.getString(R.string.cloud_iap_banner_footer)
                        ), "AdBannerFragment"
                    )
                    .commitAllowingStateLoss()
            }

            if (onlineStorageAccountManager.selectedAccount?.obfuscatedIapUserId == null) {
                // no IAP user id yet, wait 5s before updating the banner
                delay(5000)
            }

            // Runs after the availability check, and after the wait when there was no IAP user id,
            // so the decision uses the latest account data.
            setIapAdBannerVisibility()
        }
    }

    private fun setIapAdBannerVisibility() {
        // Without a selected account there is no banner. It runs from onResume, onEvent and the
        // banner coroutine.
        val selectedAccount = onlineStorageAccountManager.selectedAccount ?: return
        // All three conditions must hold: the account allows upselling, the drawer entry point
        // exists and IAP works for this account.
        val shouldShowIapBanner = (
            selectedAccount.moduleAccountCapabilities.upsellEnabled() && isUpsellingEntryPointAvailable &&
                upsellingPerformer.isIapAvailableForCurrentAccount(UpsellingEntryPoint.DrawerBanner())
            )

        val layoutParams = navigationDrawerScrollview.layoutParams as FrameLayout.LayoutParams
        if (shouldShowIapBanner) {
            // The 112 dp bottom margin keeps the end of the scroll view above the banner; the else
            // branch removes it when the banner is gone.
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                DeviceUtils.dpToPx(requireActivity(), 112)
            )
            iapAdBanner.visibility = View.VISIBLE
        } else {
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                0
            )
            iapAdBanner.visibility = View.GONE
        }
        // Reassigning the params makes the view request a new layout; mutating them alone would
        // not.
        navigationDrawerScrollview.layoutParams = layoutParams
    }

    private fun loadQuotaDetailsFromServer() {
        val selectedAccount = onlineStorageAccountManager.selectedAccount
        if (selectedAccount != null) {
            // A network refresh happens only while the cloud tab is selected; otherwise only the
            // stored quota is shown.
            if (HostHelper.isCloudTabSelected(activity)) {
                val command = DownloadUserInfoCommand(selectedAccount)
                // After the download command finishes, the callback rereads the stored quota so
                // the new values appear.
                rxCommandExecutor.execute(command) { this.loadQuotaFromDBForSelectedAccount() }
            } else {
                loadQuotaFromDBForSelectedAccount()
            }
        }
    }

    /**
     * spaceUsed is a percentage; the tint is set before the early return so the color follows the
     * value even when the bar does not animate.
     */
    private fun setStorageBarValue(spaceUsed: Int) {
        progressBar.progressTintList = ColorStateList.valueOf(
            StorageIndicatorColorProvider.provideStorageUsageColor(
                requireActivity(), spaceUsed
            )
        )
        // Skipping an unchanged value avoids resetting the bar to 0 and replaying the animation on
        // every resume.
        if (spaceUsed == progressBar.progress) {
            return
        }
        progressBar.max = 100
        // The bar fills from 0 at 5 ms per percent: 80 percent gives a 400 ms animation, 0 percent
        // a duration of 0.
        val animator = ValueAnimator.ofInt(0, spaceUsed)
        animator.duration = spaceUsed * 5L
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation -> progressBar.progress = animation.animatedValue as Int }
        animator.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GenericAccountEvent) {
        loadQuotaDetailsFromServer()
        setIapAdBannerVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the index that onCreateView reads back on recreation.
        outState.putInt(SELECTED_ITEM_KEY, selectedItem)
    }

    override fun onResume() {
        super.onResume()
        // The lock button is shown only when a lock screen is configured; its margin handling is
        // in changeLockAppButtonVisibility.
        changeLockAppButtonVisibility(ComponentProvider.getApplicationComponent().hostApi.lockScreen.isLockConfigured)
        // Rereads stored quota on every resume, since onPause disposed any read still pending.
        loadQuotaFromDBForSelectedAccount()
        setIapAdBannerVisibility()

        val hostApi = ComponentProvider.getApplicationComponent().hostApi

        val currentSelectedAccount = hostApi.currentSelectedAccount
        // With no selected account or no CLOUD capability the menu is replaced by the
        // not-supported view; nothing here switches it back, only a
        // showCloudNotSupportedView(false) call does.
        if (currentSelectedAccount == null || !currentSelectedAccount.capabilities.contains(Capability.CLOUD)) {
            showCloudNotSupportedView(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here on a wrong host activity keeps the later non-null assertions on
        // hostActivityApi valid.
        if (context is HostActivityApi) {
            hostActivityApi = context
        } else {
            throw IllegalArgumentException("Activity needs to implement HostActivityApi")
        }
    }

    private fun changeLockAppButtonVisibility(shouldLockButtonBeVisible: Boolean) {
        if (shouldLockButtonBeVisible) {
            // A 51 dp bottom margin keeps the scroll view container clear of the lock button;
            // without the lock the margin returns to 0.
            containerLayoutParams!!.setMargins(
                containerLayoutParams!!.leftMargin,
                containerLayoutParams!!.topMargin,
                containerLayoutParams!!.rightMargin,
                DeviceUtils.dpToPx(requireActivity(), 51)
            )
        } else {
            containerLayoutParams!!.setMargins(
                containerLayoutParams!!.leftMargin,
                containerLayoutParams!!.topMargin,
                containerLayoutParams!!.rightMargin, 0
            )
        }
        lockAppButton.visibility = if (shouldLockButtonBeVisible) View.VISIBLE else View.GONE
        // Reassigning applies the changed margins, as with the banner params.
        navigationDrawerScrollviewContainer.layoutParams = containerLayoutParams
    }

    private fun onStorageLeftContainerClick() {
        // The drawer is closed before the account info screen starts.
        val intent = Intent(context, AccountInfoActivity::class.java)
        hostActivityApi!!.closeDrawer()
        requireActivity().startActivity(intent)
        tracker.callTracker(TrackerSection.DRAWER_SPACE_LEFT_CLICK)
    }

    private fun onLockAppClicked() {
        // Does nothing when the fragment is detached and has no activity.
        val activity = activity
        if (activity != null) {
            val lockScreen = hostApi.lockScreen
            // Locks the app first, then shows the lock screen over the current activity.
            lockScreen.lockApp()
            lockScreen.callLockScreen(activity)
        }
    }

    private fun onDrawerItemClicked(v: View) {
        // Every entry closes the drawer first, even when nothing else happens.
        hostActivityApi!!.closeDrawer()

        val hostActivity = activity as? HostActivityApi
        if (hostActivity != null) {
            val mainFragment = hostActivity.currentMainFragment
            // Entries act only when the main fragment is a SmartDriveFragment; otherwise a click
            // just closes the drawer.
            if (mainFragment is SmartDriveFragment) {
                when (v.id) {
                    R.id.drawer_item_trash -> {
                        // switchFragment takes the same index scheme as selectedItem, so the main
                        // view and the highlight stay aligned.
                        mainFragment.switchFragment(1)
                        tracker.callTracker(TrackerSection.DRAWER_TRASH_CLICK)
                        setSelection(1)
                    }
                    R.id.drawer_item_root -> {
                        mainFragment.switchFragment(0)
                        tracker.callTracker(TrackerSection.DRAWER_ROOT_CLICK)
                        setSelection(0)
                    }
                    R.id.drawer_item_shares -> {
                        mainFragment.switchFragment(2)
                        setSelection(2)
                    }
                    R.id.drawer_item_photos -> {
                        mainFragment.switchFragment(3)
                        setSelection(3)
                    }
                    // Downloads, settings and about open other screens and leave the highlighted
                    // entry unchanged.
                    R.id.drawer_item_downloads -> {
                        tracker.callTracker(TrackerSection.DRAWER_DOWNLOADS_CLICK)
                        launchExternalDownloads()
                    }
                    R.id.drawer_item_settings -> {
                        hostActivityApi!!.closeDrawer()
                        openSettings()
                    }
                    R.id.drawer_item_about -> {
                        val intent = Intent(activity, AboutActivity::class.java)
                        requireActivity().startActivity(intent)
                    }
                }

            }
        }
    }

    private fun launchExternalDownloads() {
        // Builds the public Downloads directory plus the app's sync folder name, with a trailing
        // separator.
        val separator = File.separator
        val downloadFolderPath = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + separator + getString(R.string.cloud_sync_folder_name) + separator
        )
        folderManagerOpener.openFolderManager(downloadFolderPath)
    }

    /**
     * Only these five entries carry a selected state; settings and about are never highlighted.
     */
    private fun setSelection(drawerItem: DrawerMenuItem) {
        downloadsMenuItem.isSelected = false
        trashMenuItem.isSelected = false
        rootMenuItem.isSelected = false
        sharesMenuItem.isSelected = false
        photosMenuItem.isSelected = false

        drawerItem.isSelected = true
    }

    /**
     * Stores any index, but only 0 to 3 change the highlight; for example 5 is saved while the
     * previous highlight stays.
     */
    fun setSelection(typeToSelect: Int) {
        selectedItem = typeToSelect
        when (typeToSelect) {
            0 -> setSelection(rootMenuItem)
            1 -> setSelection(trashMenuItem)
            2 -> setSelection(sharesMenuItem)
            3 -> setSelection(photosMenuItem)
        }
    }

    /**
     * Shows either the menu entries or the not-supported view, never both.
     */
    fun showCloudNotSupportedView(showNotSupportedView: Boolean) {
        if (showNotSupportedView) {
            drawerItemContainer.visibility = View.GONE
            notSupportedView.visibility = View.VISIBLE
        } else {
            drawerItemContainer.visibility = View.VISIBLE
            notSupportedView.visibility = View.GONE
        }
    }

    private fun loadQuotaFromDBForSelectedAccount() {
        val onlineStorageAccount = onlineStorageAccountManager.selectedAccount
        // Without a selected account, or once the fragment is detached, no read starts.
        if (onlineStorageAccount == null || !isAdded) {
            return
        }
        val userAccountInfoManager = onlineStorageAccount.userAccountInfoManager
        // Disposing the previous read means an older, slower result cannot overwrite a newer one.
        quotaDefinitionDisposable?.dispose()
        // The stored quota is read on an IO thread and handled on the main thread; a found quota
        // updates the views, an error is only logged, and no stored quota completes empty and
        // resets the views to the "calculating" state.
        quotaDefinitionDisposable = Maybe.create<QuotaDefinition> { emitter ->
            val storedQuota = userAccountInfoManager.getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, false)
            if (storedQuota != null) emitter.onSuccess(storedQuota) else emitter.onComplete()
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { quotaDefinition -> if (isAdded) updateQuotaView(quotaDefinition) },
                { throwable -> Timber.d(throwable) },
            ) { if (isAdded) resetQuotaViewWithInitialValues() }
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending quota read so it cannot touch views while the fragment is paused.
        if (quotaDefinitionDisposable != null && !quotaDefinitionDisposable!!.isDisposed) {
            quotaDefinitionDisposable?.dispose()
        }
    }

    private fun resetQuotaViewWithInitialValues() {
        // Shows an empty bar with the color for 0 percent and the calculating text; the total text
        // is left as it was.
        progressBar.max = 100
        progressBar.progress = 0

        progressBar.progressTintList = ColorStateList.valueOf(
            StorageIndicatorColorProvider.provideStorageUsageColor(requireActivity(), 0)
        )

        textSpaceAvailable.setText(R.string.cloud_drawer_text_storage_calculating)
        textSpaceAvailable.visibility = View.VISIBLE
    }

    private fun updateQuotaView(space: QuotaDefinition) {
        // The total is formatted with the extra flag set, the remaining space without it;
        // roundedPercentage then drives the bar.
        val formattedTotal = FileSizeFormatter.formatSize(space.max, true)
        val available = space.remaining
        val formattedAvailable = FileSizeFormatter.formatSize(available)

        textSpaceTotal.text =
            getString(R.string.cloud_dialog_account_info_storage_overall_text, formattedTotal)
        textSpaceAvailable.text =
            getString(R.string.cloud_dialog_account_info_storage_available_text, formattedAvailable)
        textSpaceAvailable.visibility = View.VISIBLE
        textSpaceTotal.visibility = View.VISIBLE
        setStorageBarValue(space.roundedPercentage)
    }

    /**
     * Defaults to the drawer banner entry point; the tracker label is built from that entry
     * point's campaign.
     */
    private fun launchIapPages(upsellingEntryPoint: UpsellingEntryPoint = UpsellingEntryPoint.DrawerBanner()) {
        tracker.callTracker(TrackerSection.DRAWER_START_UPSELLING, upsellingLabelBuilder.build(upsellingEntryPoint.getCampaign()))
        val activity = requireActivity()
        upsellingPerformer.startUpsellFlow(upsellingEntryPoint, activity)
    }

    override fun onBannerClicked() {
        // Called by the child AdBannerFragment when the banner is tapped.
        launchIapPages()
    }

    /**
     * Wraps the server download of user info and system folders as a command for
     * rxCommandExecutor.
     */
    private class DownloadUserInfoCommand internal constructor(private val account: OnlineStorageAccount) : CompletableCommand {

        override fun doCommand() {
            account.smartDriveCommunicator.downloadUserInfosAndSystemFolders()
        }

    }

    companion object {
        @JvmField
        val TAG: String = NavigationDrawerFragment::class.java.canonicalName

        /**
         * Bundle key for selectedItem, written in onSaveInstanceState and read in onCreateView.
         */
        const val SELECTED_ITEM_KEY = "SELECTED_ITEM"

        @JvmStatic
        fun newInstance(args: Bundle?): NavigationDrawerFragment {
            val fragment = NavigationDrawerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

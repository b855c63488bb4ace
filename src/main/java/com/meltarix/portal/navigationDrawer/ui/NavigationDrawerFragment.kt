/*
 * Builds the mail navigation drawer, which holds the account list, a folder list, footer rows for
 * settings, about and app lock, and an in-app purchase banner. Most state lives in
 * NavigationDrawerViewModel, which is built in onCreate from saved state or arguments. Its
 * LiveData drive the update indicator and the banner. The folder list is a child fragment, either
 * the OneInbox or the classic variant, chosen per account by the ONE_INBOX feature. It is created
 * or updated on every resume and on each account or folder change. Banner clicks launch the
 * purchase flow, and its result is handled in the callback registered in onCreate.
 */
package com.meltarix.portal.navigationDrawer.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData
import com.meltarix.portal.android.inapppurchase.ui.AdBannerFragment
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResult
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.android.inapppurchase.ui.OnBannerClickListener
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.update.UpdateStalenessHelper
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.navigationDrawer.NavigationDrawerContent
import com.meltarix.portal.navigationDrawer.classic.NavigationDrawerClassicFragment
import com.meltarix.portal.navigationDrawer.viewmodel.NavigationDrawerViewModel
import com.meltarix.portal.navigationDrawer.viewmodel.NavigationDrawerViewModelFactory
import com.meltarix.portal.oneinbox.navigationDrawer.NavigationDrawerOneInboxFragment
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.mail.maillist.ui.inapppurchase.InAppPurchaseSuccessDialog
import com.meltarix.portal.ui.pinlock.PinLockManager
import com.meltarix.portal.ui.preferences.AboutActivity
import com.meltarix.portal.ui.settings.SettingsActivity
import com.meltarix.portal.worker.PacsRequestWorker

import de.web.mobile.android.mail.R

import javax.inject.Inject

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * Reaches hosts through NavigationDrawerFragmentApi and receives banner taps through
 * OnBannerClickListener. Account and folder pass between the bundle, the view model and the child
 * fragments under the keys "NavigationDrawerFragment.AccountId" and
 * "NavigationDrawerFragment.Folder".
 */
class NavigationDrawerFragment : Fragment(), NavigationDrawerFragmentApi, OnBannerClickListener {

    private lateinit var viewModel: NavigationDrawerViewModel

    @Inject
    lateinit var featureManager: FeatureManager

    /**
     * Kept so updateAccountAndFolder can forward a new account id. After recreation it is restored
     * by tag in onCreateView.
     */
    private var accountListFragment: DrawerAccountListFragment? = null
    /**
     * Whichever folder-list child is currently shown. It is typed by the NavigationDrawerContent
     * interface so that account and folder updates work the same for both variants.
     */
    private var navigationDrawerContentFragment: NavigationDrawerContent? = null
    private lateinit var updateAvailableIndicator: ImageView
    private lateinit var drawerLockLayout: LinearLayout
    private lateinit var drawerLockShadowView: View

    @Inject
    lateinit var pinLockManager: PinLockManager

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var payMailManager: PayMailManager

    private lateinit var iapBannerView: FrameLayout
    private lateinit var inAppPurchaseActivityLauncher: ActivityResultLauncher<EntryPointIntentData>
    private lateinit var aboutRowLayout: ViewGroup
    private lateinit var navigationDrawerScroll: NestedScrollView

    /**
     * Makes trackPremiumLinkIfNotTracked record the banner view once until
     * resetPremiumLinkTrackingState clears it.
     */
    private var isPremiumLayoutTracked = false

    @Inject
    lateinit var trackerHelper: MailModuleTracker

    /**
     * Held as a field so the same Observer instance is passed to observe in observeViewModel.
     */
    private val shouldShowUpSellingObserver: Observer<Boolean> = Observer<Boolean> {
        setIapAdBannerVisibility(shouldShowUpSelling = it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments. This only works because onSaveInstanceState writes the
        // same keys that newInstance callers put into arguments.
        val factory = NavigationDrawerViewModelFactory(this, savedInstanceState ?: arguments)
        viewModel = ViewModelProvider(this, factory).get(NavigationDrawerViewModel::class.java)
        // The launcher is registered in onCreate because the AndroidX result API requires
        // registration before the fragment is started.
        inAppPurchaseActivityLauncher = registerForActivityResult(InAppPurchaseActivityResultContract()) { result ->
            Timber.d("Got result from InAppPurchaseActivityResultContract: %s", result)
            when (result) {
                InAppPurchaseActivityResult.PURCHASE_SUCCESS -> {
                    InAppPurchaseSuccessDialog.newInstance()
                        .show(childFragmentManager, "InAppPurchaseSuccessDialog")
                    // After a successful purchase, background work is queued for the current
                    // account id with the flag set to true, alongside the confirmation dialog.
                    PacsRequestWorker.Enqueuer(requireContext()).enqueue(viewModel.accountId, true)
                }
                InAppPurchaseActivityResult.ERROR_EXCEPTION_THROWN -> {
                    Timber.e("Exception thrown")
                }
                InAppPurchaseActivityResult.ERROR_NO_PRODUCTS -> {
                    Timber.w("No products found")
                }
                InAppPurchaseActivityResult.ERROR_OBFUSCATED_USER_ID_EMPTY -> {
                    // This is the only failure case shown to the user. The other failures are only
                    // logged.
                    ColoredSnackbar.make(requireView(), R.string.iap_error_user_id_empty, Snackbar.LENGTH_LONG).show()
                }
                InAppPurchaseActivityResult.UNKNOWN_RESULT -> {
                    Timber.w("Unknown result")
                }
                null -> Timber.w("Result is null")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs in onAttach, before onCreate, so featureManager, pinLockManager and the
        // other @Inject fields are ready in every later callback.
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mail_drawer, container, false)
        // After a configuration change the child manager already holds the account list under this
        // tag. Reusing it avoids adding a second instance to the container.
        accountListFragment = childFragmentManager.findFragmentByTag(
            "AccountListFragment"
        ) as DrawerAccountListFragment?
        if (null == accountListFragment) {
            accountListFragment = DrawerAccountListFragment.newInstance(true)
            accountListFragment?.let { accountListFragment ->
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.accountFragmentContainerFrameLayout, accountListFragment, "AccountListFragment")
                transaction.commit()
            }
        }
        return view
    }

    private fun getNavigationDrawerOneInboxFragment(arguments: Bundle): NavigationDrawerContent {
        return NavigationDrawerOneInboxFragment.newInstance(arguments)
    }

    private fun getNavigationDrawerClassicFragment(arguments: Bundle): NavigationDrawerContent {
        return NavigationDrawerClassicFragment.newInstance(arguments)
    }

    /**
     * Wires the toolbar, lock row, footer and banner, and starts the view-model observers. The
     * banner starts hidden through the default argument until the upselling LiveData emits.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateAvailableIndicator = view.findViewById(R.id.in_app_update_indicator)
        drawerLockShadowView = view.findViewById(R.id.drawerLockShadowView)
        drawerLockLayout = view.findViewById(R.id.drawerLockLayout)
        val settingsImageButton: ImageButton = view.findViewById(R.id.toolbarSettingsImageButton)
        val logoTextView: TextView = view.findViewById(R.id.toolbarLogoTextView)
        logoTextView.setText(R.string.mail_navigation_drawer_title)
        drawerLockLayout.setOnClickListener { onDrawerLockClicked() }
        settingsImageButton.setOnClickListener { onSettingsClicked(it) }
        // The observers receive values only once the view lifecycle reaches STARTED. By then the
        // scroll and banner views assigned below are set, and shouldShowUpSellingObserver relies
        // on them.
        observeViewModel()
        navigationDrawerScroll = view.findViewById(R.id.navigationDrawerNestedScroll)
        iapBannerView = view.findViewById(R.id.iapBannerView)
        aboutRowLayout = view.findViewById(R.id.aboutRowLayout)
        setUpFooterView(
            aboutRowLayout,
            R.drawable.settings_ic_about_the_app,
            R.string.about
        ) { onAboutClicked() }
        setUpIapAdBanner()
        setIapAdBannerVisibility()

        // After recreation the field is null while the child manager may still hold the previous
        // content fragment. It is looked up by the tag of the variant the feature flag selects for
        // the current account, and as? leaves it null if that tag is absent.
        if (navigationDrawerContentFragment == null) {
            navigationDrawerContentFragment =
                if (featureManager.isFeatureActivatedForAccount(
                        viewModel.accountId,
                        FeatureEnum.ONE_INBOX
                    )
                ) {
                    childFragmentManager.findFragmentByTag("NavigationDrawerOneInboxFragment") as? NavigationDrawerOneInboxFragment
                } else {
                    childFragmentManager.findFragmentByTag("NavigationDrawerClassicFragment") as? NavigationDrawerClassicFragment
                }
        }
    }

    private fun observeViewModel() {
        // The indicator is hidden when no update is available. Otherwise its tint comes from the
        // staleness value mapped to a color resource. The tint is skipped if the ImageView has no
        // drawable.
        viewModel.inAppUpdateIndicator.observe(viewLifecycleOwner) { (isUpdateAvailable, staleness) ->
            updateAvailableIndicator.isVisible = isUpdateAvailable
            if (isUpdateAvailable) {
                updateAvailableIndicator.drawable?.let { drawable ->
                    DrawableCompat.setTint(
                        drawable,
                        ContextCompat.getColor(
                            requireContext(),
                            UpdateStalenessHelper.getColorForStaleness(staleness)
                        )
                    )
                }
            }
        }
        viewModel.shouldShowUpSellingLiveData.observe(viewLifecycleOwner, shouldShowUpSellingObserver)
    }

    /**
     * Reports only the banner's visibility flag, as set by setIapAdBannerVisibility.
     */
    fun isPremiumLinkFullyVisible(): Boolean {
        return iapBannerView.isVisible
    }

    /**
     * The flag is set before the feature check. If IAP_UPSELLING is off for the account, the first
     * call still marks the view as tracked, so later calls do nothing until
     * resetPremiumLinkTrackingState runs.
     */
    fun trackPremiumLinkIfNotTracked() {
        if (!isPremiumLayoutTracked) {
            isPremiumLayoutTracked = true
            if (featureManager.isFeatureActivatedForAccount(viewModel.account, FeatureEnum.IAP_UPSELLING)) {
                viewModel.trackIapEntryPoint(MailTrackerSections.NAVIGATION_DRAWER_UP_SELLING_VIEW, getString(R.string.iap_media_code))
            }
        }
    }

    fun resetPremiumLinkTrackingState() {
        isPremiumLayoutTracked = false
    }

    /**
     * Runs on every onViewCreated. replace swaps any banner left in iapBannerView for a fresh
     * AdBannerFragment whose title embeds the brand description string.
     */
    private fun setUpIapAdBanner() {
        val adBanner = AdBannerFragment.newInstance(
            R.drawable.mail_iap_banner_icon,
            resources.getString(
                R.string.mail_iap_banner_title,
                resources.getString(R.string.iap_description_brand)
            ),
            resources.getString(R.string.mail_iap_banner_detail),
            resources.getString(R.string.mail_iap_banner_footer)
        )
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.iapBannerView,
                adBanner,
                "AdBannerFragment"
            )
            .commit()
    }

    /**
     * The bottom margin of the scroll view follows the banner: 112 dp converted to pixels while
     * the banner is visible, 0 when it is GONE. The left, top and right margins are kept. The
     * params are assigned back at the end so the layout picks up the change.
     */
    private fun setIapAdBannerVisibility(shouldShowUpSelling: Boolean = false) {
        val navigationDrawerScrollLayoutParams =
            navigationDrawerScroll.layoutParams as FrameLayout.LayoutParams

        if (shouldShowUpSelling) {
            navigationDrawerScrollLayoutParams.setMargins(
                navigationDrawerScrollLayoutParams.leftMargin,
                navigationDrawerScrollLayoutParams.topMargin,
                navigationDrawerScrollLayoutParams.rightMargin,
                DeviceUtils.dpToPx(requireActivity(), 112)
            )
            iapBannerView.visibility = View.VISIBLE
        } else {
            navigationDrawerScrollLayoutParams.setMargins(
                navigationDrawerScrollLayoutParams.leftMargin,
                navigationDrawerScrollLayoutParams.topMargin,
                navigationDrawerScrollLayoutParams.rightMargin,
                0
            )
            iapBannerView.visibility = View.GONE
        }

        navigationDrawerScroll.layoutParams = navigationDrawerScrollLayoutParams
    }

    /**
     * Every resume refreshes the lock row from the PIN lock setting, asks the view model for
     * update and upselling state, and rebuilds or updates the folder list for the current account
     * and folder.
     */
    override fun onResume() {
        super.onResume()
        val isAppLockingEnabled = pinLockManager.isLockingEnabled
        drawerLockLayout.isVisible = isAppLockingEnabled
        drawerLockShadowView.isVisible = isAppLockingEnabled
        viewModel.checkIfFlexibleUpdateIsAvailable()
        viewModel.getShouldShowUpSelling()
        initializeNavigationDrawerContentFragment(
            viewModel.accountId,
            viewModel.selectedFolder,
            currentContentArguments()
        )
    }

    /**
     * Reuses the folder-row layout for a footer entry. The icon and title are replaced, and the
     * count view is hidden because footer rows show no count.
     */
    private fun setUpFooterView(
        rootView: ViewGroup,
        @DrawableRes drawableResId: Int,
        @StringRes titleId: Int,
        onClickListener: (View) -> Unit
    ) {
        rootView.isVisible = true
        rootView.setOnClickListener { onClickListener.invoke(it) }
        val icon = rootView.findViewById<ImageView>(R.id.navigationDrawerFolderImageView)
        icon.setImageResource(drawableResId)
        val name = rootView.findViewById<TextView>(R.id.navigationDrawerFolderNameTextView)
        name.setText(titleId)
        val count = rootView.findViewById<View>(R.id.navigationDrawerCountTextView)
        count.isVisible = false
    }

    private fun onSettingsClicked(settingsImageButton: View) {
        // The settings icon is animated only when its drawable supports Animatable. The settings
        // screen opens either way, with REQUEST_CODE_SETTINGS as the request code.
        val drawable = (settingsImageButton as ImageButton).drawable
        if (drawable is Animatable) {
            drawable.start()
        }
        val intent = Intent(activity, SettingsActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SETTINGS)
    }

    /**
     * Does nothing unless IAP_UPSELLING is active for the account and the account is non-null. In
     * that case it records an advertisement status, launches the purchase flow, and tracks the
     * click.
     */
    private fun onPremiumClick() {
        val account = viewModel.account
        if (featureManager.isFeatureActivatedForAccount(
                account,
                FeatureEnum.IAP_UPSELLING
            )
        ) {
            account?.let {
                payMailManager.setAdvertisementStatus(
                    2,
                    it
                )

                inAppPurchaseActivityLauncher.launch(
                    EntryPointIntentData(
                        it.loginName,
                        getNawDrawerEntryPointPremium(it),
                        it.obfuscatedUserIdForIAP ?: "",
                        getString(R.string.brand),
                        "freeMail"
                    )
                )

                viewModel.trackIapEntryPoint(MailTrackerSections.NAVIGATION_DRAWER_UP_SELLING_CLICK, getString(R.string.iap_media_code))
            }
        }
    }

    /**
     * Picks the entry point from EntryPoint.MAIL_NAV_DRAWER and an account-type flag.
     */
    private fun getNawDrawerEntryPointPremium(account: Account): String {
        return EntryPoint.getEntryPointForAccount(
            account.isGMXCom,
            EntryPoint.MAIL_NAV_DRAWER
        )
    }

    private fun onAboutClicked() {
        startActivity(AboutActivity.getIntent(requireContext(), false))
    }

    /**
     * The lock is set before showPinLockIfNeeded is called, so the PIN screen sees a locked state.
     * The tracking call happens in between.
     */
    private fun onDrawerLockClicked() {
        pinLockManager.setLocked()
        trackerHelper.callTracker(viewModel.accountId, MailTrackerSections.MAILVIEW_LOCK_APP)
        pinLockManager.showPinLockIfNeeded(activity)
    }

    /**
     * Writes the view model's current account and folder under the argument keys. onCreate then
     * rebuilds the view model from them after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("NavigationDrawerFragment.AccountId", viewModel.accountId)
        outState.putParcelable("NavigationDrawerFragment.Folder", viewModel.selectedFolder)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds fresh arguments that hold only the two keys, unlike currentContentArguments, which
     * copies the fragment arguments. The content fragment is set up with the new id and folder
     * passed directly, so it does not depend on the view model having been updated first.
     */
    fun updateAccountAndFolder(newAccountId: Long, folder: Folder) {
        val arguments = Bundle()
        arguments.putLong("NavigationDrawerFragment.AccountId", newAccountId)
        arguments.putParcelable("NavigationDrawerFragment.Folder", folder)
        initializeNavigationDrawerContentFragment(newAccountId, folder, arguments)

        viewModel.updateAfterAccountChange(newAccountId)
        accountListFragment?.update(newAccountId)
        viewModel.selectedFolder = folder
    }

    /**
     * Changes only the folder: the view model and the current content fragment are updated, and
     * the account stays the same.
     */
    fun updateFolder(folder: Folder) {
        viewModel.selectedFolder = folder
        navigationDrawerContentFragment?.updateFolder(folder)
    }

    /**
     * If the child for the variant selected for this account is not yet in the child manager, a
     * new one replaces the container content and receives account and folder through its
     * arguments. Otherwise the existing reference is updated. Example: switching from a classic
     * account to one with ONE_INBOX active finds no "NavigationDrawerOneInboxFragment" tag, so a
     * OneInbox fragment replaces the classic one.
     */
    private fun initializeNavigationDrawerContentFragment(
        newAccountId: Long,
        folder: Folder,
        arguments: Bundle
    ) {
        var navigationDrawerContent: NavigationDrawerContent? = null

        if (featureManager.isFeatureActivatedForAccount(newAccountId, FeatureEnum.ONE_INBOX)) {
            if (childFragmentManager.findFragmentByTag("NavigationDrawerOneInboxFragment") as NavigationDrawerOneInboxFragment? == null) {
                navigationDrawerContent = getNavigationDrawerOneInboxFragment(arguments)
            }
        } else {
            if (childFragmentManager.findFragmentByTag("NavigationDrawerClassicFragment") as NavigationDrawerClassicFragment? == null) {
                navigationDrawerContent = getNavigationDrawerClassicFragment(arguments)
            }
        }
        if (navigationDrawerContent != null) {
            navigationDrawerContentFragment = navigationDrawerContent

            // The transaction uses the child's own fragmentTag, which the lookups above and in
            // onViewCreated rely on to find it again.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.folderNavigationContainerFrameLayout,
                    navigationDrawerContent as Fragment,
                    navigationDrawerContent.fragmentTag
                )
                .commit()
        } else {
            navigationDrawerContentFragment?.updateAccount(newAccountId)
            navigationDrawerContentFragment?.updateFolder(folder)
        }
    }

    /**
     * Does nothing when the fragment has no arguments. Otherwise it repeats the content setup done
     * in onResume.
     */
    fun reload() {
        arguments?.let {
            initializeNavigationDrawerContentFragment(
                viewModel.accountId,
                viewModel.selectedFolder,
                currentContentArguments()
            )
        }
    }

    /**
     * Copies the fragment arguments so the originals stay unchanged. It then overwrites the two
     * keys with the view model's current account id and folder, so stale values from creation time
     * are replaced.
     */
    private fun currentContentArguments(): Bundle {
        val contentArguments = Bundle(arguments ?: Bundle())
        contentArguments.putLong("NavigationDrawerFragment.AccountId", viewModel.accountId)
        contentArguments.putParcelable("NavigationDrawerFragment.Folder", viewModel.selectedFolder)
        return contentArguments
    }

    /**
     * Banner taps route to onPremiumClick.
     */
    override fun onBannerClicked() {
        onPremiumClick()
    }

    companion object {
        const val NAV_DRAWER_ONBOARDING_CAMPAIGN = "onboarding_navdrawer"

        /**
         * Request code passed with the settings launch in onSettingsClicked.
         */
        const val REQUEST_CODE_SETTINGS = 100

        /**
         * The non-null assertion holds because a named top-level class always has a canonical
         * name.
         */
        @JvmField
        val TAG: String = NavigationDrawerFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(arguments: Bundle): NavigationDrawerFragment {
            return NavigationDrawerFragment().apply {
                setArguments(arguments)
            }
        }
    }
}

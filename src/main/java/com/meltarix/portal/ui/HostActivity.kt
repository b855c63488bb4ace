/*
 * Hosts each enabled module as a bottom-navigation tab with its own container, main fragment and
 * navigation-drawer fragment. When there are no accounts, onCreate sends the user to sign-in;
 * otherwise it builds the layout, view model, toolbar and bottom navigation, then selects the
 * restored tab. selectTab is the one path that switches containers, creates or reuses the main
 * fragment, replaces the drawer fragment, rebinds the drawer toggle and hands a changed account to
 * the tab. selectedTab, mainFragments and tabAccounts all use the tab index as their key. Each
 * resume refreshes attention messages, mail quota and the consent layer, and a new intent goes to
 * the tab whose module accepts it.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.debug.AppSettingsModule
import com.meltarix.portal.debug.BadgesModule
import com.meltarix.portal.mail.BuildConfig
import com.meltarix.portal.mail.R
import com.meltarix.portal.mail.databinding.HostActivityBinding
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.ui.hostactivity.HostActivityViewModel
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import io.palaima.debugdrawer.DebugDrawer
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.TrackFreeInterceptionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HostActivity : AppCompatActivity(), HostActivityApi, TrackFreeInterceptionListener {

    lateinit var binding: HostActivityBinding
        private set

    var comingFrom: String = ""

    /**
     * Read once, on first access, from the application's modules manager. A module's position in
     * this list is its tab index, its bottom-navigation item id and order, and its container
     * index.
     */
    private val modules: List<ModulesAdapter> by lazy {
        (application as MailApplication).modulesManager.getOrderedEnabledModules().toList()
    }
    /**
     * Main fragment per tab index, filled only by selectTab; a tab that was never selected has no
     * entry, so back presses, intents and bottom-navigation callbacks reach only tabs already
     * shown.
     */
    private val mainFragments = mutableMapOf<Int, ModuleFragmentApi>()
    /** The account each tab was last left with; one chosen since then is handed to its main fragment. */
    private val tabAccounts = mutableMapOf<Int, String?>()
    /**
     * Index into modules of the tab on screen; written only by selectTab and restored from saved
     * state in onCreate.
     */
    private var selectedTab = 0
    private var drawerToggle: ActionBarDrawerToggle? = null

    val isInMultiModuleMode: Boolean
        get() = modules.size > 1

    lateinit var viewModel: HostActivityViewModel
        private set
    /**
     * Scoped to this activity, so fragments that ask the activity's ViewModelProvider for this
     * class get the same instance, which receives mail-sent events and the feedback provider.
     */
    private val fragmentsSharedViewModel by lazy { ViewModelProvider(this)[FragmentsSharedViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no account, the sign-in screen replaces this one; the early return leaves binding
        // and viewModel unset, which onResume checks for.
        if (ComponentProvider.getApplicationComponent().preferences.accounts.isEmpty()) {
            startActivity(LoginModule.getSignInIntent(this))
            finish()
            return
        }
        // Runs only on first creation, so recreating the activity with the same intent does not
        // write the intent's account again.
        if (savedInstanceState == null) chooseAccountOf(intent)
        binding = HostActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before selectTab below, which calls viewModel. The toolbar and bottom
        // navigation must also exist before selectTab binds the drawer toggle and marks the
        // selected item.
        setupViewModel()
        if (BuildConfig.DEBUG) {
            val component = ComponentProvider.getApplicationComponent()
            DebugDrawer.Builder(this)
                .modules(
                    AppSettingsModule(component.preferences),
                    BadgesModule(component.attentionMessageSharedPreferences),
                    OnlineStorageComponentProvider.getApplicationComponent().developerActions,
                )
                .build()
        }
        selectedTab = savedInstanceState?.getInt(STATE_SELECTED_TAB) ?: 0
        setupToolbar()
        setupBottomNavigation()
        modules.forEach { it.module.onHostActivityCreated(this) }
        // Clamped to the last module: a saved tab 3 with two modules becomes 1, and with no
        // modules it becomes 0, where selectTab returns at once.
        selectTab(selectedTab.coerceAtMost((modules.size - 1).coerceAtLeast(0)))
        // Always enabled, so every back press goes through onHostBackPressed instead of the
        // default handling.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onHostBackPressed()
        })
        // Not offered again when the activity is recreated from saved state.
        if (savedInstanceState == null) showLoginWizardReminderIfDue()
    }

    /** At start, the post-login wizard's reminder for the current account when its helper says so; it opens the wizard. */
    private fun showLoginWizardReminderIfDue() {
        val component = ComponentProvider.getApplicationComponent()
        val accountUuid = component.hostApi.currentSelectedAccount?.uuid ?: return
        if (!component.loginWizardHelper.shouldShowLoginWizardReminder(accountUuid)) return
        Snackbar.make(binding.root, R.string.login_wizard_reminder, Snackbar.LENGTH_LONG)
            .setAnchorView(binding.bottomNavigationLinearLayout)
            .setAction(R.string.login_wizard_reminder_action) {
                startActivity(LoginWizardActivity.getIntent(this, Source.SNACKBAR, accountUuid))
            }
            .show()
        // Recorded as soon as the reminder is shown, whether or not the user taps the action.
        component.loginWizardHelper.updateReminderShownTime()
    }

    private fun setupViewModel() {
        val component = ComponentProvider.getApplicationComponent()
        viewModel = ViewModelProvider(this, component.hostActivityViewModelFactory)[HostActivityViewModel::class.java]
        // The module type's position in modules is its bottom-navigation item index. Types without
        // a tab give -1 and are ignored, as in the clear observer below.
        viewModel.showBadgeLiveData.observe(this) { type ->
            val index = modules.indexOfFirst { it.getModuleType() == type }
            if (index >= 0) binding.bottomNavigationLinearLayout.getOrCreateBadge(index)
        }
        viewModel.clearBadgeLiveData.observe(this) { type ->
            val index = modules.indexOfFirst { it.getModuleType() == type }
            if (index >= 0) binding.bottomNavigationLinearLayout.removeBadge(index)
        }
        viewModel.mailSentEventSingleLiveData.observe(this) { fragmentsSharedViewModel.onMailSentEvent(it) }
        val hostApi = component.hostApi
        // Subscribes to mail-sent events for the current account only, by its numeric id from
        // preferences; there is no subscription when no account is selected or preferences do not
        // know its uuid.
        hostApi.currentSelectedAccount?.let { account ->
            component.preferences.getAccount(account.uuid)?.let { viewModel.subscribeToMailSentEventDispatcher(it.id) }
        }
        showSmartInboxOnboardingIfUndecided()
    }

    /** Where the configuration offers the one inbox, an account that has not decided on the smart inbox gets the onboarding. */
    private fun showSmartInboxOnboardingIfUndecided() {
        val component = ComponentProvider.getApplicationComponent()
        // Registered before the early returns below, so it observes in every case; only a non-null
        // contentIfNotHandled starts the onboarding.
        viewModel.shouldShowSmartInboxWizard.observe(this) { event ->
            event.contentIfNotHandled?.let { startActivity(OnboardingActivity.getIntent(this, it)) }
        }
        val uuid = component.hostApi.currentSelectedAccount?.uuid ?: return
        if (!component.featureManager.isFeatureEnabled(FeatureEnum.ONE_INBOX)) return
        lifecycleScope.launch(Dispatchers.IO) {
            // runCatching swallows a failing reload, so the wizard is triggered anyway;
            // blockingGet waits on the IO dispatcher, off the main thread.
            runCatching { component.smartInboxPermissionStore.reloadPermissions(uuid).blockingGet() }
            viewModel.triggerSmartInboxWizard(uuid)
        }
    }

    override fun onResume() {
        super.onResume()
        // False when onCreate returned early because there was no account.
        if (!::viewModel.isInitialized) return
        if (modules.isNotEmpty()) {
            // The non-empty check matters because modules[selectedTab] would throw on an empty
            // list.
            viewModel.checkForAttentionMessageInModules(
                modules, ComponentProvider.getApplicationComponent().hostApi.currentSelectedAccount, modules[selectedTab].getModuleType(),
            )
        }
        viewModel.checkMailQuota()
        showPermissionPlayOutIfNeeded()
    }

    // smart inbox and consent layer
    private val permissionPlayOut: PermissionPlayOutDialogFragment?
        get() = supportFragmentManager.findFragmentByTag(PermissionPlayOutDialogFragment.TAG) as? PermissionPlayOutDialogFragment

    /** Shows the consent layer over the host when the selected account has to decide. */
    private fun showPermissionPlayOutIfNeeded() {
        val component = ComponentProvider.getApplicationComponent()
        val account = component.hostApi.currentSelectedAccount?.let { component.preferences.getAccount(it.uuid) } ?: return
        // Allows at most one consent layer: the tag lookup stops a second one from being added.
        if (permissionPlayOut != null) return
        lifecycleScope.launch {
            // Settings are loaded on the IO dispatcher; null means no consent is due, so nothing
            // is shown.
            val settings = withContext(Dispatchers.IO) { component.permissionPlayOutHelper.getPPPSettings(account.uuid) } ?: return@launch
            // Checked again after loading, because another resume may have added the layer in the
            // meantime, and committing after the state was saved would throw.
            if (permissionPlayOut != null || supportFragmentManager.isStateSaved) return@launch
            // Added over the whole content view under its tag, so permissionPlayOut and back
            // handling can find it.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, PermissionPlayOutDialogFragment.newInstance(settings, account.id, account.uuid), PermissionPlayOutDialogFragment.TAG)
                .commit()
        }
    }

    /** The consent page offers the product without tracking: the purchase screen. */
    override fun onRedirectToTrackFreeProduct() {
        val component = ComponentProvider.getApplicationComponent()
        val account = component.hostApi.currentSelectedAccount?.let { component.preferences.getAccount(it.uuid) }
        // Restricted to this app's package, so only an activity of this app handles the purchase
        // action; the account extras are null when no account is selected.
        val purchase = Intent(InAppPurchaseActivityResultContract.ACTION_PURCHASE).setPackage(packageName)
            .putExtra(InAppPurchaseActivityResultContract.EXTRA_ENTRY_POINT, "trackfree")
            .putExtra(InAppPurchaseActivityResultContract.EXTRA_LOGIN_NAME, account?.loginName)
            .putExtra(InAppPurchaseActivityResultContract.EXTRA_USER_ID, account?.obfuscatedUserIdForIAP)
        // Without a matching activity, nothing is started instead of the start failing.
        if (purchase.resolveActivity(packageManager) != null) startActivity(purchase)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so startArguments reads its extras when selectTab creates
        // fragments.
        setIntent(intent)
        // The first module whose resolver accepts the intent gets it; when none does, only the
        // stored intent changes.
        val index = modules.indexOfFirst { it.module.intentResolver.canHandleIntent(intent) }
        if (index < 0) return
        selectTab(index)
        chooseAccountOf(intent)
        // selectTab has just filled mainFragments for this index, so the intent reaches that tab's
        // main fragment.
        mainFragments[index]?.handleIntent(this, intent)
    }

    /** The account that an intent opens the host on becomes the chosen one. */
    private fun chooseAccountOf(intent: Intent) {
        if (!intent.hasExtra(MailIntentResolver.EXTRA_ACCOUNT_ID)) return
        ComponentProvider.getApplicationComponent().preferences.lastUsedAccountId = intent.getLongExtra(MailIntentResolver.EXTRA_ACCOUNT_ID, -1L)
    }

    /**
     * Arguments for newly created main and drawer fragments: the current intent's extras when it
     * has any, otherwise a bundle holding only the selected account's id, or an empty bundle when
     * no account is selected.
     */
    private fun startArguments(): Bundle = intent.extras ?: Bundle().apply {
        val component = ComponentProvider.getApplicationComponent()
        component.hostApi.currentSelectedAccount?.let { component.preferences.getAccount(it.uuid) }?.let {
            putLong(MailIntentResolver.EXTRA_ACCOUNT_ID, it.id)
        }
    }

    fun registerFeedbackProvider(provider: FeedbackProvider) = fragmentsSharedViewModel.registerFeedbackProvider(provider)

    fun unRegisterFeedbackProvider() = fragmentsSharedViewModel.unRegisterFeedbackProvider()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SELECTED_TAB, selectedTab)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A first toggle for the host's drawer; each selectTab replaces it with the toggle the
        // tab's main fragment provides.
        setDrawerToggle(
            ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.drawer_open, R.string.drawer_close),
        )
    }

    private fun setDrawerToggle(toggle: ActionBarDrawerToggle) {
        // Detaches the previous toggle, so only one toggle listens to the drawer.
        drawerToggle?.let { binding.drawerLayout.removeDrawerListener(it) }
        drawerToggle = toggle
        // Without the hamburger the toolbar shows an up arrow, and a tap goes back as the back key does.
        toggle.setHomeAsUpIndicator(DrawerArrowDrawable(binding.toolbar.context).apply { progress = 1f })
        toggle.setToolbarNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.drawerLayout.addDrawerListener(toggle)
        // Aligns the indicator with whether the drawer is open at this moment.
        toggle.syncState()
    }

    private fun setupBottomNavigation() {
        val menu = binding.bottomNavigationLinearLayout.menu
        // Each item's id and order equal the module's index, which the selection listener passes
        // straight to selectTab.
        modules.forEachIndexed { index, module ->
            menu.add(0, index, index, module.titleRes).setIcon(module.iconRes)
        }
        binding.bottomNavigationLinearLayout.setOnItemSelectedListener { item: MenuItem ->
            // selectTab marks the item itself, which calls back here for the tab already selected
            if (item.itemId != selectedTab || mainFragments[item.itemId] == null) selectTab(item.itemId)
            true
        }
    }

    /**
     * Four fixed containers, indexed 0 to 3; an index of 4 or more throws, which caps the number
     * of tabs.
     */
    private fun tabContainer(index: Int): FrameLayout =
        listOf(binding.tabOne, binding.tabTwo, binding.tabThree, binding.tabFour)[index]

    private fun selectTab(index: Int) {
        if (modules.isEmpty()) return
        // Main fragment of the tab being left; null on the first selection.
        val previous = mainFragments[selectedTab]
        val account = ComponentProvider.getApplicationComponent().hostApi.currentSelectedAccount
        // Remembers the account the departing tab was last used with, but only once that tab has a
        // main fragment.
        if (previous != null) tabAccounts[selectedTab] = account?.uuid
        selectedTab = index
        // Only the chosen container is visible; the others keep their fragments, so those
        // fragments keep their state.
        for (i in 0 until TAB_COUNT) {
            tabContainer(i).visibility = if (i == index) FrameLayout.VISIBLE else FrameLayout.GONE
        }
        val module = modules[index]
        val container = tabContainer(index)
        val existing = supportFragmentManager.findFragmentById(container.id)
        // Reuses a fragment already in the container, such as one restored after recreation while
        // mainFragments starts empty. Otherwise the module creates one, committed at once so it is
        // attached before its toggle is requested.
        val main = (existing as? ModuleFragmentApi) ?: module.module.fragments.getMainFragment(startArguments()).also {
            supportFragmentManager.beginTransaction().replace(container.id, it.fragment).commitNow()
        }
        mainFragments[index] = main
        val fragments = module.module.fragments
        // The drawer always shows the selected module's navigation fragment, created anew on each
        // selection.
        supportFragmentManager.beginTransaction()
            .replace(
                binding.navigationDrawerContainer.id,
                fragments.getNavigationDrawerFragment(startArguments()),
                fragments.navigationDrawerFragmentTag,
            )
            .commitNow()
        setDrawerToggle(
            main.getActionBarDrawerToggle(
                this, binding.drawerLayout, binding.toolbar, R.string.drawer_open, R.string.drawer_close,
            ),
        )
        if (previous !== main) previous?.onTabUnselected()
        // Example: tab 0 is left with account A, account B is chosen in tab 1, then tab 0 is
        // selected again; the stored A differs from B, so tab 0's fragment gets B. A tab selected
        // for the first time has no entry and gets no call.
        if (account != null && index in tabAccounts && tabAccounts[index] != account.uuid) main.accountEventListener?.onAccountSelected(account)
        viewModel.dismissAttentionMessageForModule(module.getModuleType())
        main.onTabSelected()
        // Set only when the item differs; setting it calls the listener, which then finds this
        // index selected with a fragment and does not call selectTab again.
        if (binding.bottomNavigationLinearLayout.selectedItemId != index) {
            binding.bottomNavigationLinearLayout.selectedItemId = index
        }
    }

    private fun onHostBackPressed() {
        when {
            // A handler that returns true consumes the press. The order is consent layer, open
            // drawer, then the tab's main fragment; if none handles it, the activity finishes.
            permissionPlayOut?.onBackPressed() == true -> Unit
            isDrawerOpened() -> closeDrawer()
            mainFragments[selectedTab]?.onBackPressed() == true -> Unit
            else -> finish()
        }
    }

    override fun getCurrentMainFragment(): Fragment? = mainFragments[selectedTab]?.fragment

    override fun isDrawerOpened(): Boolean = binding.drawerLayout.isDrawerOpen(GravityCompat.START)

    override fun enableDrawer(enabled: Boolean) {
        // Disabled means locked closed, so the drawer cannot be swiped open, and the hamburger
        // gives way to the up arrow.
        binding.drawerLayout.setDrawerLockMode(
            if (enabled) androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED
            else androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
        )
        showHamburger(enabled)
    }

    override fun closeDrawer() = binding.drawerLayout.closeDrawer(GravityCompat.START)

    override fun showHamburger(show: Boolean) {
        // With the indicator off, the toggle shows the up arrow set in setDrawerToggle.
        drawerToggle?.isDrawerIndicatorEnabled = show
    }

    override fun updateToolbarTitle(title: String) {
        binding.toolbar.title = title
        // The single-title form clears any subtitle left by the two-argument form.
        binding.toolbar.subtitle = null
    }

    override fun updateToolbarTitle(title: String, subtitle: String) {
        binding.toolbar.title = title
        binding.toolbar.subtitle = subtitle
    }

    override fun setToolbarElevation(elevation: Float) {
        binding.containerToolbar.elevation = elevation
    }

    override fun hideBottomNavigation() {
        binding.bottomNavigationLinearLayout.hide()
        // Every main fragment created so far is told, not only the selected one;
        // showBottomNavigation does the same.
        mainFragments.values.forEach { it.onBottomNavigationHidden() }
    }

    override fun showBottomNavigation() {
        binding.bottomNavigationLinearLayout.show()
        mainFragments.values.forEach { it.onBottomNavigationShown() }
    }

    private companion object {
        /**
         * Must match the four containers in tabContainer.
         */
        const val TAB_COUNT = 4
        const val STATE_SELECTED_TAB = "host_selected_tab"
    }
}

/*
 * Hosts the mail tab of the host activity: a container whose visible child is a mail list, an
 * orders list or a newsletter web view, swapped through the child fragment manager. Dependencies
 * are injected in onCreate before the view models are wired, and the view model's live data then
 * feed account changes, folder openings and feedback dialogs into the navigation helpers. When the
 * container is empty, the first mail list is added with a back stack entry, so a count above one
 * means another screen sits on top; back handling and navigateToMailListFragment pop down to that
 * first entry. Menu, folder and account queries go to the active child, and the activity's
 * navigation drawer is updated after each switch.
 */
package com.meltarix.portal.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackProvider
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.mail.feedbackdialog.domain.FeedbackDialogConfig
import com.meltarix.portal.android.mail.feedbackdialog.ui.FeedbackBottomSheetDialog
import com.meltarix.portal.android.mail.feedbackdialog.ui.Versions
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.ChildFragmentWithMenu
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.mail.maillist.view.MailListFragmentNew
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.newsletter.ui.NewsletterWebViewFragment
import com.meltarix.portal.newsletter.ui.NewsletterWebViewLoadFailureListener
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MainFragmentDrawerToggle
import com.meltarix.portal.ui.maillist.view.MailListFragment

import de.web.mobile.android.mail.R

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import timber.log.Timber

class MainFragment : Fragment(), ModuleFragmentApi, FolderIdProvider, AccountIdProvider,
    FolderSelectedListenerProvider, FeedbackProvider, NewsletterWebViewLoadFailureListener {

    /**
     * Every injected field is filled by inject in onCreate, so none may be read earlier; reading
     * an unset lateinit throws.
     */
    @Inject
    lateinit var newsletterWebHandshakeStatus: NewsletterWebHandshakeStatus

    @Inject
    lateinit var mainFragmentViewModelFactory: MainFragmentViewModelFactory

    @Inject
    lateinit var folderRepository: FolderRepository

    @Inject
    lateinit var mailIntentResolver: MailIntentResolver

    @Inject
    lateinit var preferences: Preferences

    @Inject
    internal lateinit var tracker: MailModuleTracker

    @Inject
    lateinit var mailListModuleAdapterImpl: MailListModuleAdapterImpl

    @Inject
    lateinit var featureManager: FeatureManager

    private lateinit var viewModel: MainFragmentViewModel

    private lateinit var fragmentContainer: FrameLayout

    /**
     * Stays null until the host asks for a toggle in getActionBarDrawerToggle, so the setAccountId
     * calls made through ?. are skipped until then.
     */
    private var mainFragmentDrawerToggle: MainFragmentDrawerToggle? = null

    private lateinit var hostActivityApi: HostActivityApi

    /**
     * Scoped to the activity, so other fragments of the same HostActivity get the same instance
     * and see the account changes pushed below.
     */
    private lateinit var fragmentsSharedViewModel: FragmentsSharedViewModel

    private fun setupViewModel() {
        // The factory is injected, which is why onCreate must call inject before this method.
        viewModel = ViewModelProvider(this, mainFragmentViewModelFactory).get(
            MainFragmentViewModel::class.java
        )
        fragmentsSharedViewModel = ViewModelProvider(activity as HostActivity).get(
            FragmentsSharedViewModel::class.java
        )
        // Observers use the fragment as lifecycle owner and live until onDestroy; every emission
        // updates the shared view model and fires the index pixel, whether or not navigation
        // happens.
        viewModel.accountChangeLiveData.observe(this) { (accountId, folder) ->
            fragmentsSharedViewModel.onAccountChange(accountId, folder)
            // Navigation happens only when both values differ from what the active child shows; a
            // new folder in the same account, for example, does not navigate here.
            if (currentAccountId != accountId && currentFolder != folder) {
                navigateToMailListFragment(accountId, folder)
            }
            tracker.callIndexPixel(requireContext())
        }
        // A null event or already consumed content is skipped by the safe calls.
        viewModel.folderChangeLiveData.observe(this) { event ->
            event?.contentIfNotHandled?.let { folderToOpen ->
                handleFolderToOpen(folderToOpen)
            }
        }
        // The dialog opens with the app-start defaults of showFeedbackDialog, and only when the
        // event says it may be shown.
        viewModel.canShowFeedbackLiveData.observe(this) { event ->
            event?.contentIfNotHandled?.let { content ->
                if (content.canShow) {
                    showFeedbackDialog(
                        feedbackType = content.feedbackType,
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupViewModel, which reads the injected factory.
        ComponentProvider.getApplicationComponent().inject(this)
        setupViewModel()
    }
    private fun showFeedbackDialog(
        setShownPreference: Boolean = true,
        feedbackSource: FeedbackSource = FeedbackSource.APP_START,
        feedbackType: FeedbackType
    ) {
        val activity = activity
        // The tag lookup keeps a second feedback dialog from stacking on one that is already
        // present; without an activity nothing is shown.
        if (activity != null && activity.supportFragmentManager.findFragmentByTag("feedback_dialog") == null) {
            val bundle = Bundle().apply {
                putString(
                    "feedback_shown_pref_key",
                    feedbackType.prefKey
                )
                putParcelable(
                    "feedback_dialog_ui_config",
                    getFeedbackDialogConfig(feedbackSource, feedbackType),
                )
                // True for the view model path and false for a user click through onGiveFeedback.
                putBoolean("feedback_dialog_app_start", setShownPreference)
            }
            FeedbackBottomSheetDialog.showDialog(bundle, parentFragmentManager)
            // Runs the activity manager's pending transactions at once instead of leaving them for
            // a later frame.
            activity.supportFragmentManager.executePendingTransactions()
        }
    }

    private fun getFeedbackDialogConfig(
        feedbackSource: FeedbackSource,
        feedbackType: FeedbackType
    ): FeedbackDialogConfig {
        val title = this.getString(feedbackType.titleResId)
        val subtitle = this.getString(feedbackType.subtitleResId)
        val positiveButton = this.getString(R.string.feedback_dialog_positive_button_text)
        val negativeButton = this.getString(R.string.feedback_dialog_negative_button_text)
        val cancelButton = this.getString(R.string.feedback_dialog_cancel_text)
        val textFieldLabel = this.getString(feedbackType.textFieldLabelResId)
        val warningText = this.getString(R.string.feedback_dialog_warning_text)
        val campaign = feedbackType.campaign
        // Example: APP_START gives the variant "appstart", and USER_CLICK takes the feedback
        // type's own variant.
        val variant = if (feedbackSource == FeedbackSource.APP_START) "appstart" else {
            feedbackType.variant
        }
        val accountId = currentAccountId
        // An account missing from the preferences, or one without a test group, yields an empty
        // user id.
        val userID = preferences.getAccount(accountId)?.testgroupString.orEmpty()
        val userCommentText = this.getString(R.string.feedback_dialog_optional_text)
        // Only a user click gets the extended layout; app start uses the simple one.
        val uiVersion = if (feedbackSource == FeedbackSource.USER_CLICK) Versions.EXTENDED else {
            Versions.SIMPLE
        }
        // Arguments are positional, so their order has to match the FeedbackDialogConfig
        // constructor.
        return FeedbackDialogConfig(
            title,
            subtitle,
            positiveButton,
            negativeButton,
            cancelButton,
            textFieldLabel,
            warningText,
            campaign,
            variant,
            accountId,
            userID,
            userCommentText,
            uiVersion
        )
    }

    /**
     * Nothing happens when the requested folder is already the current one. The special screens
     * are used only when the flag is set and a folder is present; any other combination goes
     * through the mail list path, with the event's account id only when no folder is given.
     */
    private fun handleFolderToOpen(folderToOpen: FolderToOpen) {
        val folder = folderToOpen.folder
        if (currentFolder != folder) {
            if (folderToOpen.hasSpecialFragment && folder != null) {
                when (folderToOpen.folderType) {
                    // newsletter folder
                    10 -> switchToNewsletterFragment(folderToOpen.accountId, folder)
                    // orders folder
                    11 -> switchToOrdersFragment(folderToOpen.accountId, folder)
                    else -> Timber.e("Incorrect folder to open combination: %s", folderToOpen)
                }
            } else {
                // Example: folder null with account 5 calls navigateToMailListFragment(5, null),
                // which opens account 5's default folder; a folder X calls it with a null account,
                // which switches X in the current account.
                navigateToMailListFragment(if (folder == null) folderToOpen.accountId else null, folder)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only such a host fills hostActivityApi; onResume, the tab callbacks, the teaser tracking
        // and onDestroy read it.
        if (context is HostActivityApi) {
            hostActivityApi = context
        } else {
            Timber.v("The fragment doesn't have access to HostActivityApi.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentContainer = view.findViewById(R.id.fragment_container)
        // Runs after the container lookup because the padding is set on that view.
        updateContainerPadding()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Drops items already in the menu so that only the active child's items remain.
        menu.clear()
        var mailListFragmentNew: ChildFragmentWithMenu? = null
        // Only the first child that implements ChildFragmentWithMenu builds the menu; the same
        // search is repeated in the two methods below.
        for (fragment in childFragmentManager.fragments) {
            if (fragment is ChildFragmentWithMenu) {
                mailListFragmentNew = fragment as ChildFragmentWithMenu?
                break
            }
        }
        mailListFragmentNew?.inflateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        var mailListFragmentNew: ChildFragmentWithMenu? = null
        for (fragment in childFragmentManager.fragments) {
            if (fragment is ChildFragmentWithMenu) {
                mailListFragmentNew = fragment as ChildFragmentWithMenu?
                break
            }
        }
        mailListFragmentNew?.prepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var mailListFragmentNew: ChildFragmentWithMenu? = null
        for (fragment in childFragmentManager.fragments) {
            if (fragment is ChildFragmentWithMenu) {
                mailListFragmentNew = fragment as ChildFragmentWithMenu?
                break
            }
        }
        // Without such a child the selection is reported as not handled.
        return mailListFragmentNew?.optionItemSelected(item) ?: false
    }

    override fun onResume() {
        super.onResume()
        val accountId = currentAccountId
        (activity as? HostActivity)?.registerFeedbackProvider(this)
        // Uses the fragment's arguments, so newInstance must have set them; requireArguments
        // throws otherwise.
        addInitialFragmentIfNeeded()
        val isCurrentFragmentMailMainFragment =
            mailListModuleAdapterImpl.isCurrentFragmentMailMainFragment(hostActivityApi.currentMainFragment)
        // The menu and the OneInbox feedback check are enabled only when the host shows this
        // module and the active child is one of the two mail lists.
        if (isCurrentFragmentMailMainFragment && (
            this.currentActiveFragment is MailListFragment || this.currentActiveFragment is MailListFragmentNew
            )
        ) {
            setHasOptionsMenu(true)
            viewModel.canShowOneInboxFeedbackDialog(accountId)
        }
        val accountFromId = viewModel.getAccountFromId(accountId)
        val accountIsOneInbox = accountFromId != null && accountFromId.isOneInboxActive
        // The drawer is reloaded only when the account's OneInbox state changed since the last
        // check, not on every resume.
        if (viewModel.wasAccountOneInbox != accountIsOneInbox) {
            viewModel.wasAccountOneInbox = accountIsOneInbox
            navigationDrawerFragment?.reload()
        }
        // This local value shadows the injected field and holds the shared preferences it returns.
        val preferences = preferences.getPreferences()
        if (preferences.getBoolean("siSettingsOneInboxSwitchChanged", false)) {
            // The flag is reset before the change is applied, so a change made in settings is
            // handled on one resume only.
            val editor = preferences.edit()
            editor.putBoolean("siSettingsOneInboxSwitchChanged", false)
            editor.apply()
            val isOneInbox = preferences.getBoolean("siSettingsOneInboxSwitchValue", false)
            // Commits pending child transactions so the tag lookups below see the current lists.
            childFragmentManager.executePendingTransactions()
            // Either list variant may be present depending on the mail list module flag, so both
            // tags are tried.
            var fragment: Fragment? = childFragmentManager.findFragmentByTag("NewMail/MailListFragment")
            if (fragment is MailListFragmentNew) fragment.onOneInboxChangedFromOutside(isOneInbox)
            fragment = childFragmentManager.findFragmentByTag("Mail/MailListFragment")
            if (fragment is MailListFragment) fragment.onOneInboxChangedFromOutside(isOneInbox)
            // folder type of the one inbox or of the regular inbox
            val folderId = FolderHelper.getFolderIdForType(
                if (isOneInbox) 12 else 0,
                currentAccountId
            )
            navigationDrawerFragment?.updateAccountAndFolder(currentAccountId, folderId)
        }
    }

    private fun trackSmartInboxTeaser(accountId: Long) {
        val drawerFragment = navigationDrawerFragment
        // Tracks only when the drawer is open and its fragment exists.
        if (hostActivityApi.isDrawerOpened && drawerFragment != null) {
            drawerFragment.view?.let {
                // If the drawer view has no teaser view, the whole method returns.
                val tvSmartInbox = it.findViewById<View>(R.id.smartInboxTeaserTextView) ?: return
                if (tvSmartInbox.visibility == View.VISIBLE) {
                    tracker.callTracker(
                        accountId,
                        MailTrackerSections.SMART_INBOX_ONBOARDING_DRAWER_ENTRY_VIEW,
                        "campaign=onboarding_navdrawer"
                    )
                }
            }
        }
    }

    override fun onPause() {
        (activity as? HostActivity)?.unRegisterFeedbackProvider()
        super.onPause()
    }

    override fun getAccountEventListener(): AccountUiEvents = viewModel

    override fun getFolderSelectedListener(): FolderSelectedListener {
        return viewModel
    }

    /**
     * Moves only the drawer's selection; the shown list is not changed here.
     */
    fun updateSelectedFolder(selectedFolderId: Folder) {
        navigationDrawerFragment?.updateFolder(selectedFolderId)
    }


    /**
     * @return true if the back press was handled here, false otherwise.
     */
    override fun onBackPressed(): Boolean {
        val currentFragment = currentActiveFragment
        // The active child gets the first chance to consume the back press.
        val handledByFragment =
            (currentFragment is OnBackPressedListener) && currentFragment.onBackPressed()
        return if (handledByFragment) {
            // launchWhenCreated suspends until the fragment is at least created before asking for
            // the default folder.
            lifecycleScope.launchWhenCreated {
                navigationDrawerFragment?.updateFolder(
                    viewModel.getDefaultFolderIdForAccount(this@MainFragment.currentAccountId)
                )
            }
            true
        } else {
            // Example: back stack [mail list, newsletter] has count 2, so navigation pops the
            // newsletter and shows the account's default folder in the list.
            if (childFragmentManager.backStackEntryCount > 1) {
                lifecycleScope.launchWhenCreated {
                    navigateToMailListFragment(
                        folder = viewModel.getDefaultFolderIdForAccount(this@MainFragment.currentAccountId)
                    )
                }
                true
            } else {
                // With only the first entry left, the host handles the back press.
                false
            }
        }
    }

    override fun handleIntent(activity: Activity?, intent: Intent): Boolean {
        // Returns true whenever the resolver accepts the intent, even if there are no extras or
        // the context is not a HostActivity.
        if (mailIntentResolver.canHandleIntent(intent)) {
            intent.extras?.let {
                if (requireContext() is HostActivity) {
                    // A missing account id falls back to -333, which getCurrentAccountId below
                    // also uses for no account.
                    val accountId = it.getLong(
                        "MailListFragment.AccountId",
                        -333L
                    )
                    var folder = it.getParcelable<Folder>("MailListFragment.Folder")
                    if (null == folder) {
                        folder = Folder.InvalidFolder
                    }
                    // Both values are non-null here, so navigation takes the account-and-folder
                    // path.
                    navigateToMailListFragment(accountId, folder)
                }
            }
            return true
        } else return false
    }

    override fun getActionBarDrawerToggle(
        activity: AppCompatActivity,
        drawerLayout: DrawerLayout,
        toolbar: Toolbar,
        openDrawerContentDescRes: Int,
        closeDrawerContentDescRes: Int
    ): ModuleActionBarDrawerToggle {
        // Stored so that later navigation can update its account; it receives the child that is
        // active when the toggle is created.
        mainFragmentDrawerToggle = MainFragmentDrawerToggle(
            activity,
            drawerLayout,
            toolbar,
            openDrawerContentDescRes,
            closeDrawerContentDescRes,
            tracker,
            currentActiveFragment
        )
        mainFragmentDrawerToggle?.setAccountId(currentAccountId)
        return mainFragmentDrawerToggle as MainFragmentDrawerToggle
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // smart inbox category chosen from the drawer
        if (requestCode == 1234 && resultCode == 6903 && data != null) {
            viewModel.openSmartInboxCategory(data)
        } else {
            // Any other result goes to the child in the container, if there is one.
            currentActiveFragment?.onActivityResult(requestCode, resultCode, data)
        }
        // The base implementation is called for both branches.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTabSelected() {
        setHasOptionsMenu(true)
        // Opening the tab enables the drawer and the options menu; onTabUnselected turns the menu
        // off again.
        hostActivityApi.enableDrawer(true)
        // The host makes the drawer anew for the tab; it gets the shown account and folder again.
        navigationDrawerFragment?.updateAccountAndFolder(currentAccountId, currentFolder)
        val currentFragment = currentActiveFragment
        if (currentFragment is TabSelectionListener) {
            currentFragment.onThisTabSelected()
        }
    }

    override fun onTabUnselected() {
        setHasOptionsMenu(false)
    }

    override fun onBottomNavigationHidden() {
        // With the bottom navigation hidden, the container needs no room reserved at the bottom.
        fragmentContainer.setPadding(0, 0, 0, 0)
    }

    override fun onBottomNavigationShown() {
        updateContainerPadding()
    }

    private fun updateContainerPadding() {
        // Guards the requireActivity call in getBaseBottomPadding, which throws when the fragment
        // is not attached.
        if (this.isAdded) {
            fragmentContainer.setPadding(0, 0, 0, this.getBaseBottomPadding())
        }
    }

    private fun getBaseBottomPadding(): Int {
        val hostActivity = this.requireActivity() as HostActivity
        return if (hostActivity.isInMultiModuleMode) {
            // In multi-module mode the bottom inset equals the action mode toolbar's minimum
            // height, truncated to whole pixels; otherwise no padding is added.
            hostActivity.resources.getDimension(R.dimen.action_mode_toolbar_min_height).toInt()
        } else {
            0
        }
    }

    private fun switchToOrdersFragment(accountId: Long, folder: Folder) {
        // Does nothing if the orders list is already shown.
        if (currentActiveFragment !is ShoppingListFragment) {
            // commitAllowingStateLoss lets the switch happen even after the state was saved, at
            // the cost of not keeping it in that state.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    ShoppingListFragment.newInstance(accountId, folder),
                    "ShoppingListFragment"
                )
                .addToBackStack("ShoppingListFragment")
                .commitAllowingStateLoss()
            // Makes the new child current before the drawer update and before
            // invalidateOptionsMenu rebuilds the menu from whichever child is now active.
            childFragmentManager.executePendingTransactions()
            navigationDrawerFragment?.updateFolder(folder)
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun switchToNewsletterFragment(accountId: Long, folder: Folder) {
        // If the newsletter view is already shown or the handshake failed, the folder opens in the
        // mail list instead; the pop in navigateToMailListFragment removes the web view first.
        if (currentActiveFragment is NewsletterWebViewFragment || newsletterWebHandshakeStatus.isNewsletterHandshakeFailed) {
            navigateToMailListFragment(folder = folder)
        } else {
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    NewsletterWebViewFragment.newInstance(accountId),
                    "NewsletterWebViewFragment.TAG"
                )
                .addToBackStack("NewsletterWebViewFragment.TAG")
                .commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
            navigationDrawerFragment?.updateFolder(folder)
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * Whichever child occupies the container, or null when it is empty.
     */
    private val currentActiveFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Null when the fragment is detached or the activity has no drawer fragment under that tag.
     */
    private val navigationDrawerFragment: NavigationDrawerFragment?
        get() = activity?.let {
            it.supportFragmentManager.findFragmentByTag(
                NavigationDrawerFragment.TAG
            ) as? NavigationDrawerFragment
        }

    private fun addInitialFragmentIfNeeded(
        accountId: Long,
        folder: Folder
    ) {
        // Builds the same argument keys that handleIntent and the bundle path below read.
        val arguments = Bundle()
        arguments.putLong("MailListFragment.AccountId", accountId)
        arguments.putParcelable("MailListFragment.Folder", folder)
        addInitialFragmentIfNeeded(arguments)
    }

    private fun addInitialFragmentIfNeeded(arguments: Bundle = requireArguments()) {
        val fragment = currentActiveFragment
        val isMailListModuleEnabled = this.featureManager.isFeatureEnabled(FeatureEnum.MAIL_LIST_MODULE)
        // True when the current child is not the list type that the mail list module flag calls
        // for, including an empty container or an orders or newsletter screen.
        val isWrongMailListFragment = isMailListModuleEnabled && fragment !is MailListFragmentNew ||
            !isMailListModuleEnabled && fragment !is MailListFragment
        // False only for a non-null child that is not an orders or newsletter screen and is the
        // wrong list type.
        val addToBackStack = fragment == null || fragment is ShoppingListFragment ||
            fragment is NewsletterWebViewFragment || !isWrongMailListFragment
        // Example: with the module enabled and an old MailListFragment shown, addToBackStack is
        // false, so the list is replaced without a back stack entry; an empty container gets a new
        // list with an entry, and a correct list or a special screen is left as is.
        if (fragment == null || !addToBackStack) {
            val initialFragment: Fragment =
                if (isMailListModuleEnabled) {
                    MailListFragmentNew.newInstance(arguments)
                } else {
                    MailListFragment.newInstance(arguments)
                }
            val tag = if (isMailListModuleEnabled) "NewMail/MailListFragment" else "Mail/MailListFragment"
            val transaction = childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, initialFragment, tag)
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }
            transaction.commitAllowingStateLoss()
            // Commits at once so the drawer update and later currentActiveFragment reads see the
            // new list.
            childFragmentManager.executePendingTransactions()
            navigationDrawerFragment?.updateAccountAndFolder(
                arguments.getLong(
                    "MailListFragment.AccountId",
                    -333L
                ),
                arguments.getParcelable<Folder>("MailListFragment.Folder") ?: Folder.InvalidFolder
            )
        }
    }

    /**
     * Navigate to MailListFragment for a concrete folder.
     * @param accountId if given, the folder is opened for that account;
     * if null, the folder is opened in the current account.
     * @param folder The folder to navigate to; if null, the default folder of the account is opened.
     */
    private fun navigateToMailListFragment(accountId: Long? = null, folder: Folder? = null) {
        // Every call is reported to the pixel tracker before anything else.
        viewModel.callPixelTrackHelper(accountId, folder)
        // Pops down to the first entry, which holds the initial mail list, so any orders or
        // newsletter screen on top is removed.
        while (childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackImmediate()
        }
        if (folder == null) {
            // A null folder requires an account id here; the !! throws if both are null.
            viewModel.openDefaultFolderForAccount(accountId!!)
            mainFragmentDrawerToggle?.setAccountId(accountId)
        } else if (accountId == null) {
            // With no account given, the folder is opened in the list that is already shown.
            val fragment = currentActiveFragment
            if (fragment is MailListFragment) {
                fragment.onFolderSelected(folder)
            } else if (fragment is MailListFragmentNew) {
                fragment.onFolderSelected(folder)
            }
            navigationDrawerFragment?.updateFolder(folder)
        } else {
            // An empty back stack means no list was added through this fragment yet, so one is
            // created with these arguments.
            if (childFragmentManager.backStackEntryCount == 0) {
                addInitialFragmentIfNeeded(accountId, folder)
            } else {
                smartFolderApiCheck()
                // The account's smart inbox folder may take the place of the requested folder; the
                // old list gets only its id and the new list the whole folder.
                val folderToOpen = FolderHelper.getSmartInboxFolderOrDefault(
                    folder,
                    viewModel.getAccountFromId(accountId)
                )
                val fragment = currentActiveFragment
                if (fragment is MailListFragment) {
                    fragment.onAccountFolderSelected(accountId, folderToOpen.folderId)
                } else if (fragment is MailListFragmentNew) {
                    fragment.onAccountFolderSelected(accountId, folderToOpen)
                }
            }
            // The drawer gets the folder as passed in, not the one chosen by
            // getSmartInboxFolderOrDefault.
            navigationDrawerFragment?.updateAccountAndFolder(accountId, folder)
            trackSmartInboxTeaser(accountId)
            mainFragmentDrawerToggle?.setAccountId(accountId)
        }
    }

    /**
     * Falls back to InvalidFolder when the active child cannot report a folder.
     */
    override fun getCurrentFolder() = (currentActiveFragment as? FolderIdProvider)?.currentFolder ?: Folder.InvalidFolder

    override fun getCurrentAccountId(): Long {
        val accountIdProvider = currentActiveFragment as? AccountIdProvider
        // -333 stands for "no account"
        return accountIdProvider?.currentAccountId ?: -333L
    }

    override fun onDestroy() {
        super.onDestroy()
        // The tracker is told only if the host still reports a MainFragment as its current main
        // fragment.
        val currentMainFragment = hostActivityApi.currentMainFragment
        if (currentMainFragment is MainFragment) {
            tracker.onMainFragmentDestroyed()
        }
    }

    override fun onGiveFeedback(feedbackType: FeedbackType) {
        // Unlike the app-start path, a user click does not set the shown preference and uses the
        // extended dialog layout.
        showFeedbackDialog(false, FeedbackSource.USER_CLICK, feedbackType)
    }

    private fun smartFolderApiCheck() {
        if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi not implemented")
        }
    }

    override fun onNewsletterWebviewLoadFailed() {
        // Falls back to the mail list showing this account's newsletter folder.
        navigateToMailListFragment(
            folder = FolderHelper.getFolderIdForType(
                10,
                this.currentAccountId
            )
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(bundle: Bundle) = MainFragment().apply { this.arguments = bundle }
    }

    override fun getFragment(): Fragment {
        return this
    }
}

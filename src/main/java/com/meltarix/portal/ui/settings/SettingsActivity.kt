/*
 * Shows the settings overview: a list of accounts with open and remove actions, links to general
 * settings, adding an account, help or feedback and about, and a row that reflects the in-app
 * update state. onCreate injects dependencies, inflates the layout, wires the views and subscribes
 * to the view model's LiveData. Those emissions then drive the account list, the update row, the
 * account-deletion progress dialog, the feedback mail and the network error snackbar. Injection
 * must come before the first viewModel access, and the lazy view lookups only work after
 * setContentView. Removing an account goes through a confirmation dialog that calls back into this
 * activity before the view model deletes it.
 */
package com.meltarix.portal.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.mail.compose.ui.dialog.ProgressDialogFragment
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.mailutils.lazyBindView
import com.meltarix.portal.android.mail.mailutils.lazyUnsync
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.helpandfeedback.ui.HelpAndFeedbackActivity
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.helper.update.InAppUpdateSnackbarHelper
import com.meltarix.portal.helper.update.UpdateAvailabilityState
import com.meltarix.portal.helper.update.UpdateStalenessHelper
import com.meltarix.portal.helper.update.UpdateStatus
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.compose.MailFeedbackIntentHelper
import com.meltarix.portal.ui.dialog.ConfirmDeleteAccountDialogFragment
import com.meltarix.portal.ui.pinlock.PinLockManager
import com.meltarix.portal.ui.preferences.AboutActivity
import com.meltarix.portal.ui.preferences.AccountSettingsActivity
import com.meltarix.portal.ui.preferences.GeneralSettingsActivity
import com.meltarix.portal.ui.settings.customview.SettingsItemWithIndicator
import com.meltarix.portal.ui.settings.viewModel.SettingsViewModel
import com.meltarix.portal.ui.settings.viewModel.SettingsViewModelFactory
import de.web.mobile.android.mail.R
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject

/**
 * Acts as the adapter's listener for row taps and as the delete dialog's listener for the user's
 * confirm or cancel answer.
 */
class SettingsActivity : AppCompatActivity(),
    SettingsAccountAdapter.Listener,
    ConfirmDeleteAccountDialogFragment.AccountDeletionConfirmationListener {

    @Inject
    lateinit var settingsViewModelFactory: SettingsViewModelFactory

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var pinLockManager: PinLockManager

    @Inject
    internal lateinit var inAppUpdateSnackbarHelper: InAppUpdateSnackbarHelper

    /**
     * Held so handleAccounts can push new lists into the adapter built in setupAccountsAdapter;
     * stays null until onCreate has run.
     */
    private var accountsAdapter: SettingsAccountAdapter? = null
    /**
     * The progress dialog shown during an account deletion, or null when none is shown by this
     * instance.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null

    /**
     * Lazy so the factory is read only after onCreate has injected it; ViewModelProvider hands
     * back the same view model across configuration changes of this activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, settingsViewModelFactory)[SettingsViewModel::class.java]
    }
    /**
     * Every view below resolves on first use, which must come after setContentView, otherwise
     * findViewById finds nothing.
     */
    private val inAppUpdateView: SettingsItemWithIndicator by lazyBindView(R.id.settings_in_app_update_row)
    private val generalSettingsTextView by lazyUnsync<TextView> { findViewById(R.id.settings_general_settings) }
    private val accountList by lazyUnsync<RecyclerView> { findViewById(R.id.settings_account_list) }
    private val addAccountTextView by lazyUnsync<TextView> { findViewById(R.id.settings_add_account) }
    private val helpAndFeedbackTextView by lazyUnsync<TextView> { findViewById(R.id.settings_help_and_feedback) }
    private val aboutTheAppTextView by lazyUnsync<TextView> { findViewById(R.id.settings_about_the_app) }
    private val rootView by lazyUnsync<View> { findViewById(R.id.settings_container) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything touches viewModel, tracker, pinLockManager or the snackbar
        // helper, all of which depend on injected fields.
        ComponentProvider.getApplicationComponent().inject(this)

        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays; it is
        // applied only when screenshots are not enabled for the app.
        if (MailApplication.isScreenshotsEnabled().not()) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        setContentView(R.layout.settings_layout)
        // The adapter must exist before observeViewModel subscribes, because the accounts observer
        // pushes into it.
        setupAccountsAdapter()
        setupToolbar()
        setupHelpAndFeedback()
        setListeners()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from the background can raise the PIN lock and
        // repeats the tracking call and the update check.
        pinLockManager.showPinLockIfNeeded(this)
        tracker.callAccountIndependentTracker(MailTrackerSections.SETTINGS_OVERVIEW)
        viewModel.checkIfFlexibleUpdateIsAvailable()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The purchase branch is tested first and needs non-null data; its data is handed back to
     * whoever started this screen and the screen closes. Any other request or result code falls
     * through every branch and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 901 is the request code of the in-app update flow, result code 1 means the update failed
        if (requestCode == REQUEST_CODE_IAP_PURCHASE && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (requestCode == 901 && resultCode == RESULT_OK) {
            viewModel.trackPixels(MailTrackerSections.IN_APP_UPDATE_POSITIVE_EVENT)
        } else if (requestCode == 901 && resultCode == RESULT_CANCELED) {
            viewModel.trackPixels(MailTrackerSections.IN_APP_UPDATE_DISMISS_EVENT)
        } else if (requestCode == 901 && resultCode == 1) {
            viewModel.trackPixels(MailTrackerSections.IN_APP_UPDATE_FAILED)
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle. For the wrapped events, the handler
     * runs only when getContentIfNotHandled returns content, so an emission that yields null is
     * skipped.
     */
    private fun observeViewModel() {
        viewModel.inAppUpdateAvailability.observe(this) { state -> showUpdateAvailable(state) }
        viewModel.inAppUpdateStatusListener.observe(this) { status -> handleAppUpdateProgress(status) }
        viewModel.openMailCompose.observe(this) { event ->
            event?.getContentIfNotHandled()?.also {
                handleOpenMailCompose(it)
            }
        }
        viewModel.accounts.observe(this) { accounts -> handleAccounts(accounts) }
        viewModel.accountDeletionProgress.observe(this) { event ->
            event?.getContentIfNotHandled()?.also {
                handleAccountDeletionProgress(it)
            }
        }
        viewModel.networkConnectionError.observe(this) { error ->
            error?.getContentIfNotHandled()?.also {
                showNetworkNotAvailableError()
            }
        }
    }

    /**
     * With true, a new dialog is created, shown and stored. With false, the stored dialog is
     * dismissed and the field is cleared.
     */
    private fun handleAccountDeletionProgress(showProgress: Boolean) {
        val currentProgress = progressDialogFragment
        progressDialogFragment = if (showProgress) {
            ProgressDialogFragment
                .newInstance(R.string.account_settings_deleting_account)
                .also {
                    it.show(supportFragmentManager, "progressdialog")
                }
        } else {
            (currentProgress ?: supportFragmentManager.findFragmentByTag("progressdialog") as? ProgressDialogFragment)?.dismiss()
            null
        }
    }

    private fun setupAccountsAdapter() {
        val adapter = SettingsAccountAdapter(this)
        accountList.adapter = adapter
        accountsAdapter = adapter
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.settings)
        }
    }

    private fun setupHelpAndFeedback() {
        // When the FAQ link resource is empty, the row becomes a plain feedback action handled by
        // the view model; otherwise it opens the help and feedback screen.
        if (getString(R.string.feedback_link_faq).isEmpty()) {
            helpAndFeedbackTextView.setText(R.string.feedback_action)
            helpAndFeedbackTextView.setOnClickListener {
                viewModel.onFeedbackClicked()
            }
        } else {
            helpAndFeedbackTextView.setText(R.string.help_and_feedback)
            helpAndFeedbackTextView.setOnClickListener {
                onHelpAndFeedbackClicked()
            }
        }
    }

    private fun onHelpAndFeedbackClicked() {
        startActivity(HelpAndFeedbackActivity.getIntent(this))
    }

    private fun setListeners() {
        generalSettingsTextView.setOnClickListener {
            startActivity(Intent(this, GeneralSettingsActivity::class.java))
        }

        // Tracks the tap and starts account creation with an intent that points back to this
        // screen, then closes this instance.
        addAccountTextView.setOnClickListener {
            tracker.callAccountIndependentTracker(MailTrackerSections.SETTINGS_OVERVIEW_ADD_ACCOUNT)
            Interactions.startCreateNewAccount(
                this,
                Source.SETTINGS,
                Intent(this, SettingsActivity::class.java),
            )
            finish()
        }

        aboutTheAppTextView.setOnClickListener {
            startActivity(AboutActivity.getIntent(this, false))
        }
    }

    /**
     * Rebuilds the row for the update-available state, restoring the title, dot icon and click
     * handler that the in-progress state replaced.
     */
    private fun showUpdateAvailable(updateAvailability: UpdateAvailabilityState) {
        val title = getString(R.string.settings_in_app_update_available)
        inAppUpdateView.setTitle(title)
        inAppUpdateView.setIndicatorIcon(R.drawable.ic_in_app_update_dot)
        // The dot's tint comes from the staleness of the available update.
        inAppUpdateView.setIndicatorIconTint(UpdateStalenessHelper.getColorForStaleness(updateAvailability.staleness))

        // The click tracks the tap and starts a flexible update with this activity as the host.
        inAppUpdateView.setOnClickListener {
            viewModel.trackPixels(MailTrackerSections.IN_APP_UPDATE_SETTINGS_OVERVIEW_CLICK)
            viewModel.startFlexibleUpdateIfAvailable(this@SettingsActivity)
        }
        // The show pixel fires only on a hidden-to-visible change: if the row was GONE and an
        // update is available it tracks once, and later emissions while it stays visible track
        // nothing.
        val initiallyHidden = inAppUpdateView.visibility != View.VISIBLE
        inAppUpdateView.visibility =
            if (updateAvailability.isUpdateAvailable) View.VISIBLE else View.GONE

        if (inAppUpdateView.visibility == View.VISIBLE && initiallyHidden) {
            viewModel.trackPixels(MailTrackerSections.IN_APP_UPDATE_SETTINGS_OVERVIEW_SHOW)
        }
    }

    private fun showUpdateInProgressAnimation() {
        inAppUpdateView.visibility = View.VISIBLE
        val title = getString(R.string.settings_in_app_update_in_progress)
        inAppUpdateView.setTitle(title)
        // Taps do nothing while the download runs.
        inAppUpdateView.setOnClickListener(null)
        // Comparing constant states with a freshly loaded drawable tells whether the loading
        // animation is already set, so repeated IN_PROGRESS emissions don't restart it.
        val isAnimationNotDisplayedInTheView =
            inAppUpdateView.indicatorIcon?.drawable?.constantState != ContextCompat.getDrawable(this, R.drawable.animated_ic_loading)?.constantState
        if (isAnimationNotDisplayedInTheView) {
            inAppUpdateView.setIndicatorIcon(R.drawable.animated_ic_loading)
            inAppUpdateView.setIndicatorIconTint(R.color.success)
            inAppUpdateView.startIndicatorIconAnimation()
        }
    }

    private fun showInAppUpdateDone() {
        inAppUpdateView.visibility = View.VISIBLE
        val title = getString(R.string.settings_in_app_update_success_title)
        inAppUpdateView.setTitle(title)

        val subtitle = getString(R.string.settings_in_app_update_success_description)
        inAppUpdateView.setSubtitle(subtitle)

        // Same check for the done animation, so repeated DOWNLOADED emissions don't replay it.
        if (inAppUpdateView.indicatorIcon?.drawable?.constantState != ContextCompat.getDrawable(this, R.drawable.animated_ic_done)?.constantState) {
            inAppUpdateView.setIndicatorIcon(R.drawable.animated_ic_done)
            inAppUpdateView.setIndicatorIconTint(R.color.success)
            inAppUpdateView.startIndicatorIconAnimation()
        }
        // Tapping the row completes the update, the same action the snackbar offers.
        inAppUpdateView.setOnClickListener {
            viewModel.completeInAppUpdate()
        }
    }

    private fun handleAppUpdateProgress(updateStatus: UpdateStatus) {
        // IN_PROGRESS and DOWNLOADED reshape the row, FAILED shows a snackbar, CANCELED hides the
        // row, and any other status leaves the screen unchanged.
        when (updateStatus) {
            UpdateStatus.IN_PROGRESS -> {
                showUpdateInProgressAnimation()
            }

            UpdateStatus.DOWNLOADED -> {
                showInAppUpdateDone()
                inAppUpdateSnackbarHelper.popupSnackbarForCompleteUpdate(rootView) {
                    viewModel.completeInAppUpdate()
                }
            }

            UpdateStatus.FAILED -> {
                inAppUpdateSnackbarHelper.popupSnackbarForUpdateFailed(rootView)
                // Rebuilds the available row from the last emitted availability; if nothing was
                // emitted yet, the row stays as it is.
                viewModel.inAppUpdateAvailability.value?.let { showUpdateAvailable(it) }
            }

            UpdateStatus.CANCELED -> {
                // Hides the row, then runs the check again, so the row can reappear through the
                // inAppUpdateAvailability observer.
                inAppUpdateView.visibility = View.GONE
                viewModel.checkIfFlexibleUpdateIsAvailable()
            }

            else -> {}
        }
    }

    private fun handleOpenMailCompose(feedbackText: String) {
        startActivity(
            MailFeedbackIntentHelper().getFeedbackIntent(this, feedbackText)
        )
    }

    private fun handleAccounts(accounts: List<SettingsAccountAdapter.Item>?) {
        // A null or empty list closes the screen, so the overview is never shown with no accounts.
        if (accounts.isNullOrEmpty()) {
            finish()
        } else {
            accountsAdapter?.setAccounts(accounts)
        }
    }

    private fun showNetworkNotAvailableError() {
        ColoredSnackbar
            .make(rootView, R.string.toast_no_connection, Snackbar.LENGTH_LONG)
            .show()
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. Accounts are reloaded
     * only when the account screen returns RESULT_OK.
     */
    private val accountClickedLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activityResult ->
            if (activityResult.resultCode == RESULT_OK) {
                viewModel.getAccounts()
            }
        }

    override fun onAccountClicked(accountUuid: String) {
        val intent = Intent(
            this,
            AccountSettingsActivity::class.java,
        ).apply {
            putExtra("ACCOUNT_UUID", accountUuid)
        }
        // Opens the account's settings through the launcher so its result can trigger the reload
        // above.
        accountClickedLauncher.launch(intent)
    }

    override fun onAccountRemoveClicked(accountId: Long, accountUuid: String, accountEmail: String) {
        tracker.callAccountIndependentTracker(MailTrackerSections.SETTINGS_OVERVIEW_REMOVE_ACCOUNT)
        // The dialog answers through onAccountDeletionConfirmed or onAccountDeletionCanceled,
        // which this activity implements.
        ConfirmDeleteAccountDialogFragment.newInstance(accountUuid, accountEmail)
            .show(supportFragmentManager, "dialog_delete_account")
    }

    override fun onAccountDeletionConfirmed(accountUuid: String) {
        tracker.callAccountIndependentTracker(MailTrackerSections.SETTINGS_OVERVIEW_REMOVE_ACCOUNT_CONFIRM)
        // The progress dialog is shown and hidden by the accountDeletionProgress events the view
        // model emits, not by this call.
        viewModel.deleteAccount(accountUuid)
    }

    override fun onAccountDeletionCanceled(accountUuid: String?) {
        tracker.callAccountIndependentTracker(MailTrackerSections.SETTINGS_OVERVIEW_REMOVE_ACCOUNT_CANCEL)
    }

    companion object {
        /**
         * Checked first in onActivityResult; a result for this code that carries data is passed on
         * to the caller, and this screen finishes.
         */
        const val REQUEST_CODE_IAP_PURCHASE = 100
    }
}

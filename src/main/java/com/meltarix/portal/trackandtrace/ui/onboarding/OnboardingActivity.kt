/*
 * Runs the onboarding pages of one account. onCreate resolves the account, builds the view model
 * and observes its live data; showPage then draws the permission at the current page or, after the
 * last one, the result. A choice disables the buttons and goes to the view model, and the page
 * advances only when the statuses sent back hold that choice. The page index survives recreation,
 * the pending choice does not, and the success countdown ends the activity.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.meltarix.portal.helper.NetworkWatcherWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper
import com.meltarix.portal.trackandtrace.ui.onboarding.viewmodel.OnboardingViewModel
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsData
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import java.util.Locale

/**
 * The smart-inbox onboarding of an account: one page for each permission in the view model's order,
 * whose choice goes to the server, then the result. It closes at once when the account has decided.
 */
class OnboardingActivity : AppCompatActivity() {
    /**
     * Set in onCreate only after the account is found; without an account the activity finishes
     * before this is set.
     */
    private lateinit var viewModel: OnboardingViewModel
    /**
     * Index into the view model's permission order; a value equal to or above the count means the
     * result screen.
     */
    private var page = 0
    /**
     * Non-null only while a choice waits for the server's answer.
     */
    private var chosen: PermissionStatus? = null

    private val title: TextView get() = findViewById(R.id.onboarding_title)
    private val text: TextView get() = findViewById(R.id.onboarding_text)
    private val activate: Button get() = findViewById(R.id.onboarding_activate)
    private val skip: Button get() = findViewById(R.id.onboarding_skip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentProvider.getApplicationComponent()
        // Returns from onCreate right after finish when no account matches the extra, before any
        // layout or view model is set up.
        val account = component.preferences.getAccount(intent.getStringExtra(EXTRA_ACCOUNT_UUID)) ?: return finish()
        setContentView(R.layout.activity_smart_inbox_onboarding)
        val config = OnboardingWizardConfigSharedPrefWrapper(applicationContext)
        // The provider keeps the view model across configuration changes, so the initializer runs
        // only when none exists yet for this activity.
        viewModel = ViewModelProvider(this, viewModelFactory {
            initializer {
                OnboardingViewModel(
                    account.uuid, account.id, component.smartInboxPermissionStore, NetworkWatcherWrapper(applicationContext), account.brand,
                    Locale.getDefault().country, component.mailCommunicatorProvider, OnboardingTrackerHelper(component.tracker), null, config,
                    OnboardingScreenRepository(config), OnboardingFlowRepository(component.smartInboxPermissionStore), Dispatchers.IO,
                    component.preferences,
                )
            }
        })[OnboardingViewModel::class.java]
        page = savedInstanceState?.getInt(STATE_PAGE) ?: 0
        // Counted on the first start only, not again on recreation.
        if (savedInstanceState == null) viewModel.incrementShownCount()
        // peekContent leaves the event unhandled, so an observer attached again after recreation
        // finishes again when the value is true.
        viewModel.wizardDisabledLiveData.observe(this) { if (it.peekContent()) finish() }
        // LiveData hands its last value to a new observer, so after recreation the restored page
        // is drawn as soon as the order is known.
        viewModel.screenOrderReadyLiveData.observe(this) { showPage() }
        // After recreation chosen is null, so a replayed answer is ignored.
        viewModel.newDataReceivedLiveData.observe(this) { onChoiceAnswered(it.peekContent()) }
        // contentIfNotHandled shows each error toast once, even after recreation.
        viewModel.permissionErrorLiveData.observe(this) { event ->
            event.contentIfNotHandled?.let { Toast.makeText(this, it.messageRes, Toast.LENGTH_LONG).show() }
        }
        // Any value from the countdown closes the activity.
        viewModel.countDownLiveData.observe(this) { finish() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE, page)
    }

    private fun showPage() {
        // With four permissions, pages 0 to 3 show them and page 4 shows the result.
        if (page >= viewModel.getNumberOfPermissions()) return showResult()
        val type = viewModel.permissionTypeAt(page)
        // getValue throws for a type without an entry in PAGES.
        val (titleRes, textRes) = PAGES.getValue(type)
        title.setText(titleRes)
        text.setText(textRes)
        // A skippable page moves on without asking the server; on any other page the second button
        // declines by sending false.
        skip.setText(if (viewModel.canBeSkipped(type)) R.string.onboarding_skip else R.string.onboarding_decline)
        activate.setOnClickListener { choose(type, true) }
        skip.setOnClickListener {
            if (viewModel.canBeSkipped(type)) next() else choose(type, false)
        }
        setButtonsEnabled(true)
    }

    private fun choose(type: PermissionType, on: Boolean) {
        // Stored before the request, so an answer that arrives at once finds it.
        chosen = PermissionStatus.fromBoolean(on)
        setButtonsEnabled(false)
        viewModel.activatePermission(type, on)
    }

    /** The statuses come after each answer of the server: the page is done once it holds the choice. */
    private fun onChoiceAnswered(data: SmartInboxSettingsData) {
        val expected = chosen ?: return
        val status = when (viewModel.permissionTypeAt(page)) {
            PermissionType.SI_SMART_INBOX -> data.smartInbox
            PermissionType.SI_MANUAL -> data.optimizeQuality
            PermissionType.SI_TRACK_AND_TRACE -> data.packageTracking
            PermissionType.SI_INTEREST_BASED_ADS -> data.smartAds
        }
        // Cleared before comparing, so later status updates cannot advance the page again.
        chosen = null
        // On a mismatch, for example when the server still reports the old status, the buttons
        // come back so the user can choose again.
        if (status == expected) next() else setButtonsEnabled(true)
    }

    private fun next() {
        page++
        showPage()
    }

    private fun showResult() {
        viewModel.resetMandatoryPermissionsIfNecessary()
        title.setText(R.string.onboarding_done_title)
        text.setText(R.string.onboarding_done_text)
        activate.visibility = View.GONE
        skip.visibility = View.GONE
        // The countdown started here finishes the activity through countDownLiveData.
        viewModel.startSuccessTimer()
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        activate.isEnabled = enabled
        skip.isEnabled = enabled
    }

    companion object {
        private const val EXTRA_ACCOUNT_UUID = "OnboardingActivity.AccountUuid"
        private const val STATE_PAGE = "OnboardingActivity.Page"

        /** Each permission's page: its title and text. */
        private val PAGES = mapOf(
            PermissionType.SI_SMART_INBOX to (R.string.smart_inbox_settings_title to R.string.smart_inbox_settings_message_v1_2),
            PermissionType.SI_TRACK_AND_TRACE to
                (R.string.smart_inbox_settings_package_tracking to R.string.smart_inbox_settings_package_tracking_message_v1_0_3),
            PermissionType.SI_MANUAL to (R.string.smart_inbox_settings_quality to R.string.smart_inbox_settings_quality_message_v1_0_3),
            PermissionType.SI_INTEREST_BASED_ADS to (R.string.smart_inbox_settings_smart_ads to R.string.smart_inbox_smart_ad_message_v1_1_0),
        )

        fun getIntent(context: Context, accountUuid: String): Intent =
            Intent(context, OnboardingActivity::class.java).putExtra(EXTRA_ACCOUNT_UUID, accountUuid)
    }
}

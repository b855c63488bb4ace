package com.meltarix.portal.ui.smartinbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.lib.util.TimeHelper
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.helper.NetworkWatcherWrapper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.databinding.ActivitySmartInboxSettingsOverviewBinding
import com.meltarix.portal.mail.R
import kotlinx.coroutines.Dispatchers
import java.util.Locale

/**
 * The smart-inbox settings of an account: a tap on a row switches its permission on the server,
 * the row shows the stored state, and a failed request shows its error.
 */
class SmartInboxSettingsActivity : AppCompatActivity() {

    lateinit var binding: ActivitySmartInboxSettingsOverviewBinding
        private set
    private lateinit var viewModel: SmartInboxSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentProvider.getApplicationComponent()
        val account = component.preferences.getAccount(intent.getLongExtra(EXTRA_ACCOUNT_ID, -1)) ?: return finish()
        binding = ActivitySmartInboxSettingsOverviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbarContainer.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.smart_inbox_settings_title)
        viewModel = ViewModelProvider(this, viewModelFactory {
            initializer {
                SmartInboxSettingsViewModel(
                    account.uuid, account.id, account.brand, component.tracker, component.smartInboxPermissionStore,
                    NetworkWatcherWrapper(applicationContext), Locale.getDefault().country, component.preferences, TimeHelper(),
                    component.mailCommunicatorProvider, Dispatchers.IO,
                )
            }
        })[SmartInboxSettingsViewModel::class.java]
        binding.descriptionTextView.setText(viewModel.getPermissionResourceId(PermissionType.SI_SMART_INBOX))
        setListeners()
        viewModel.newDataReceivedLiveData.observe(this) { show(it) }
        viewModel.networkErrorLiveData.observe(this) { showError(it) }
        if (viewModel.newDataReceivedLiveData.value == null) {
            showProgress(binding.smartInboxProgressBar, binding.packetTrackProgressBar, binding.smartAdProgressBar)
            viewModel.loadSmartInboxPermissions()
        }
    }

    private fun setListeners() = with(binding) {
        // Switching the smart inbox off also switches package tracking off, which needs it.
        smartInboxSettingsLayout.setOnClickListener {
            showProgress(smartInboxProgressBar)
            if (current().smartInbox == PermissionStatus.VALID) viewModel.resetMandatoryPermissions() else viewModel.setSmartInboxSetting(true)
        }
        descriptionLinkButton.setOnClickListener {
            showProgress(smartInboxProgressBar)
            viewModel.setOptimizeQualitySetting(current().optimizeQuality != PermissionStatus.VALID)
        }
        packageTrackingSettingsLayout.setOnClickListener {
            showProgress(packetTrackProgressBar)
            viewModel.setPackageTrackingSetting(current().packageTracking != PermissionStatus.VALID)
        }
        smartAdSettingsLayout.setOnClickListener {
            showProgress(smartAdProgressBar)
            viewModel.setSmartAdSetting(current().smartAds != PermissionStatus.VALID)
        }
        sortByCategoriesSwitch.isChecked = viewModel.isOneInboxChosen()
        sortByCategoriesSwitch.setOnCheckedChangeListener { _, checked -> viewModel.onSortByCategoriesChange(checked) }
    }

    private fun current() = viewModel.newDataReceivedLiveData.value
        ?: SmartInboxSettingsData(PermissionStatus.UNKNOWN, PermissionStatus.UNKNOWN, PermissionStatus.UNKNOWN, PermissionStatus.UNKNOWN)

    private fun show(data: SmartInboxSettingsData) = with(binding) {
        hideProgress()
        showState(smartInboxSubtitleTextView, data.smartInbox)
        showState(packageTrackingSubtitleTextView, data.packageTracking)
        showState(smartAdSubtitleTextView, data.smartAds)
        descriptionLinkButton.text = getString(R.string.smart_inbox_settings_quality) + ": " + stateText(data.optimizeQuality)
    }

    private fun showState(view: TextView, status: PermissionStatus) {
        view.text = stateText(status)
    }

    private fun stateText(status: PermissionStatus) = getString(
        when (status) {
            PermissionStatus.VALID -> R.string.smart_inbox_settings_on
            PermissionStatus.OPT_OUT -> R.string.smart_inbox_settings_off
            PermissionStatus.UNKNOWN -> R.string.smart_inbox_settings_unknown
        },
    )

    /** A retryable error only says that the network is back: the view model then loads again. */
    private fun showError(error: PermissionError) {
        hideProgress()
        if (!error.isRetryable) ColoredSnackbar.make(binding.root, error.messageRes, Snackbar.LENGTH_LONG).show()
    }

    private fun showProgress(vararg bars: ProgressBar) = bars.forEach { it.visibility = View.VISIBLE }

    private fun hideProgress() = with(binding) {
        listOf(smartInboxProgressBar, packetTrackProgressBar, smartAdProgressBar).forEach { it.visibility = View.GONE }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    companion object {
        private const val EXTRA_ACCOUNT_ID = "account_id"

        @JvmStatic
        fun getIntent(context: Context, accountId: Long): Intent =
            Intent(context, SmartInboxSettingsActivity::class.java).putExtra(EXTRA_ACCOUNT_ID, accountId)
    }
}

/*
 * Builds the module's panel for the debug drawer: a vertical layout with a title and one button
 * for each entry in actions, in list order. Each button runs its action on click. Most actions
 * reset a store, or flip or set a value in DeveloperPreferences or ExperimentalFeaturesConfig, and
 * then show a short confirmation toast at once. The app settings action instead hands a command to
 * an RxCommandExecutor and shows the toast from its callback.
 */
package com.meltarix.portal.android.onlinestorage.developer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.meltarix.android.pcl.controller.CocosPCLConfiguration
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessageStore
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingStore
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadStore
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.BackupNotificationManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCommandProvider
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightStore
import com.meltarix.portal.android.onlinestorage.transfer.notification.QuotaNotificationBuilder
import io.palaima.debugdrawer.base.DebugModuleAdapter
import java.util.concurrent.TimeUnit

/**
 * The module's panel in the host's debug drawer (debug builds only): one button for each action
 * that a developer needs while trying the module out.
 */
@Suppress("UNUSED_PARAMETER")
class DeveloperActions(
    private val context: Context,
    private val developerPreferences: DeveloperPreferences,
    developmentConfig: DevelopmentConfig,
    private val experimentalFeaturesConfig: ExperimentalFeaturesConfig,
    faqCommandProvider: FaqCommandProvider,
    pushMessageHandler: PushMessageHandler,
    autoBackupAdvertising: AutoBackupAdvertising,
    backupNotificationManager: BackupNotificationManager,
    spotlightStore: SpotlightStore,
    private val attentionMessageStore: AttentionMessageStore,
    private val onboardingStore: OnboardingStore,
    private val autoBackupAdvertisingPreferences: AutoBackupAdvertisingPreferences,
    cocosPCLConfiguration: CocosPCLConfiguration,
    private val applyAppSettingsCommandProvider: ApplyAppSettingsCommandProvider,
    quotaNotificationBuilder: QuotaNotificationBuilder,
    hostApi: HostApi,
    appSettingsPreferences: AppSettingsPreferences,
    private val autoUploadStore: AutoUploadStore,
) : DebugModuleAdapter() {

    /**
     * Each pair is a string resource id for the button label and the action run on click.
     * onCreateView makes one button per pair in this order, so adding an action means adding one
     * entry here.
     */
    private val actions: List<Pair<Int, () -> Unit>> = listOf(
        R.string.cloud_developer_apply_app_settings to ::applyAppSettingsNow,
        R.string.cloud_developer_reset_onboarding to { onboardingStore.reset(); done() },
        R.string.cloud_developer_reset_attention_messages to { attentionMessageStore.reset(); done() },
        R.string.cloud_developer_reset_auto_backup_advertising to { autoBackupAdvertisingPreferences.reset(); done() },
        R.string.cloud_developer_reset_auto_upload to { autoUploadStore.reset(); done() },
        R.string.cloud_developer_toggle_draft_app_settings to {
            // Reads the stored flag and writes its negation, so taps alternate. The flag reads
            // false when never set, so the first tap turns draft settings on.
            developerPreferences.cocosDraft = !developerPreferences.cocosDraft
            done()
        },
        R.string.cloud_developer_suspend_app_settings to {
            // Stores one day from now: a tap at time T writes T + 86,400,000 ms. A second tap
            // restarts the day from its own time rather than adding another day.
            developerPreferences.cocosConfigSuspendUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
            done()
        },
        R.string.cloud_developer_toggle_experimental_timeline to {
            // Same read-then-negate pattern as the draft toggle, applied to the experimental
            // timeline switch.
            experimentalFeaturesConfig.setExperimentalTimelineEnabled(!experimentalFeaturesConfig.isExperimentalTimelineEnabled)
            done()
        },
    )

    /**
     * A fresh view hierarchy is built on each call from the same actions list, so the buttons
     * always match it.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { setText(R.string.cloud_developer_title) })
        actions.forEach { (label, action) ->
            addView(Button(context).apply {
                setText(label)
                // A tap runs only the paired lambda; the confirmation comes from the done() call
                // inside it.
                setOnClickListener { action() }
            })
        }
    }

    /** Fetches and applies the remote app settings now, off the main thread. */
    private fun applyAppSettingsNow() {
        // done is passed as the executor's callback, so the toast appears when the executor calls
        // back, not on the tap as with the other actions.
        RxCommandExecutor().execute(applyAppSettingsCommandProvider.applyAppSettingsCommand) { done() }
    }

    private fun done() = Toast.makeText(context, R.string.cloud_developer_done, Toast.LENGTH_SHORT).show()
}

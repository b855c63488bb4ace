/*
 * Requests the remote app-settings configuration and, on success, copies each section that is
 * present into its local config holder. If the developer suspend time has not yet passed, nothing
 * is applied and a handled crash is reported instead. On failure, the error is logged and recorded
 * as a crash breadcrumb. It is escalated to a handled crash only when its cause is an
 * IllegalArgumentException. All applying happens inside the request callback, not in doCommand
 * itself.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import com.meltarix.portal.android.cocos.CocosCallback
import com.meltarix.portal.android.cocos.CocosException
import com.meltarix.portal.android.cocos.CocosRequestExecutor
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessagesManager
import com.meltarix.portal.android.onlinestorage.config.AbTestingConfig
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig
import com.meltarix.portal.android.onlinestorage.config.cocos.configuration.AppSettingsConfiguration
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime
import timber.log.Timber

/**
 * Takes one target per configuration section, plus the time source and developer preferences that
 * decide whether a result may be applied at all.
 */
class ApplyAppSettingsCommand (private val appSettingsRequestExecutor: CocosRequestExecutor<AppSettingsConfiguration>,
                               private val appSettingsPreferences: AppSettingsPreferences,
                               private val crashTrackingConfig: CrashTrackingConfig,
                               private val autoBackupAdvertising: AutoBackupAdvertising,
                               private val monitoringConfig: MonitoringConfig,
                               private val registrationConfig: RegistrationConfig,
                               private val autobackupConfig: AutobackupConfig,
                               private val upsellingConfig: UpsellingConfig,
                               private val trafficControlConfig: TrafficControlConfig,
                               private val experimentalFeaturesConfig: ExperimentalFeaturesConfig,
                               private val attentionMessagesManager: AttentionMessagesManager,
                               private val abTestingConfig: AbTestingConfig,
                               private val developerPreferences: DeveloperPreferences,
                               private val currentTime: CurrentTime): CompletableCommand {
    /**
     * Only starts the request; any change to settings happens later, when the executor invokes
     * onSuccess.
     */
    override fun doCommand() {

        appSettingsRequestExecutor.executeCocosRequest(object : CocosCallback<AppSettingsConfiguration> {

            override fun onSuccess(result: AppSettingsConfiguration) {
                // The result is applied first and logged afterwards.
                applyConfigs(result)
                Timber.d("CoCoS Got result: %s", result)
            }

            override fun onError(exception: CocosException) {
                Timber.e(exception, "CoCoS config request failed.")
                CrashInfo.addBreadcrumb(GenericBreadcrumb("Cocos config failed: ${exception.message}", "cocos"))
                // Only argument errors wrapped as the cause are escalated to a handled crash;
                // every other failure leaves just the log entry and the breadcrumb.
                if (exception.cause is IllegalArgumentException) {
                    CrashInfo.submitHandledCrash(exception, "cant apply cocos config")
                }
            }
        })
    }

    private fun applyConfigs(config: AppSettingsConfiguration) {
        // The comparison is strict. For example, with cocosConfigSuspendUntil 5000, a time of 6000
        // applies the config, while 5000 or 4000 falls to the else branch.
        if(currentTime.millis > developerPreferences.cocosConfigSuspendUntil) {
            // The downloaded flag is set before any section is read, so it becomes true even when
            // every section in the result is null.
            appSettingsPreferences.setAppConfigDownloaded(true)
            // There are three outcomes: show true with the shown count under its limit enables
            // ads; show true with the limit reached leaves the current setting unchanged; show
            // false always disables ads.
            config.autoBackupNotificationAdConfig?.let {
                if (it.show && autoBackupAdvertising.shownLessThanAllowed()) {
                    autoBackupAdvertising.setAdvertisingEnabled(true)
                } else if (!it.show) {
                    autoBackupAdvertising.setAdvertisingEnabled(false)
                }
            }
            // Every section is nullable; a missing section leaves the previously stored values for
            // that area untouched.
            config.crashTrackingConfig?.let {
                crashTrackingConfig.setCrashTracker(it.type, it.serverUrl)
            }

            config.monitoringConfiguration?.let {
                monitoringConfig.enableMonitoring(it.isMonitoringEnabled)
            }

            config.registrationConfiguration?.let {
                registrationConfig.setRegistrationUrl(it.url)
            }

            config.autobackupConfiguration?.let {
                // The hard and soft kill switches are always written together from the same
                // section.
                autobackupConfig.setAutoBackupHardKillOn(it.hardDisabled)
                autobackupConfig.setAutoBackupSoftKillOn(config.autobackupConfiguration.softDisabled)
            }

            config.upsellingConfiguration?.let {
                // Percentage, increment and OTT flag come from one section and are always written
                // as a set.
                upsellingConfig.setUpsellingPercentage(config.upsellingConfiguration.percentage)
                upsellingConfig.setUpsellingPercentageIncrement(config.upsellingConfiguration.percentageIncrement)
                upsellingConfig.setUsingOttUpselling(config.upsellingConfiguration.useOttUpsell)
            }

            config.trafficControlConfiguration?.let {
                // The hard and soft backoff limits are written together whenever the section is
                // present.
                trafficControlConfig.setMaximumHardBackoffTime(config.trafficControlConfiguration.hardBackoffTime)
                trafficControlConfig.setMaximumSoftBackoffTime(config.trafficControlConfiguration.softBackoffTime)
            }

            config.experimentalFeaturesConfiguration?.let {
                // Each experiment flag is nullable on its own, so one flag can be updated while
                // the other keeps its stored value.
                it.experimentTimeline?.let { enabled -> experimentalFeaturesConfig.setExperimentalTimelineEnabled(enabled) }
                it.experimentMvvmExplorer?.let { enabled -> experimentalFeaturesConfig.setMVVMExplorerEnabled(enabled) }
            }

            // Unlike the other sections, a missing attention-message section is not skipped: it
            // applies an empty list of enabled message IDs.
            attentionMessagesManager.applyRemoteConfiguration(config.attentionMessageConfiguration?.enabledMessageIds ?: emptyList())

            config.abTestingConfiguration?.let {
                // Only a non-null variant replaces the stored login wizard variant.
                it.loginWizardAutoBackupVariant?.let { variant -> abTestingConfig.setLoginWizardVariant(variant) }
            }
        } else {
            // In this branch nothing is applied, not even the downloaded flag, and the skip is
            // reported as a handled crash.
            CrashInfo.submitHandledCrash(RuntimeException(
                    "Cocos app setting has not been applied because of the Debug setting. " +
                            "It shouldn't happen for real users. " +
                            "(Ignore if event comes from dev device)"))
        }
    }
}

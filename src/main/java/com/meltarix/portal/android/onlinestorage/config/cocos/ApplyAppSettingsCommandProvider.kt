/*
 * Builds a fresh ApplyAppSettingsCommand each time the property is read, first wiring a
 * DefaultCocosRequestExecutor and then handing it to the command together with the config holders
 * and preferences it updates. The executor gets an AppSettingsCocosSetup made from the context,
 * the accounts known at that moment, package information and app settings preferences. It also
 * gets the AppSettingsConfiguration type, a draft flag, an AppConfigurationType and the shared
 * OkHttpClient. Draft mode can come from developer preferences only in debug builds; every other
 * build passes false.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos

import android.content.Context

import com.meltarix.portal.android.cocos.CocosType
import com.meltarix.portal.android.cocos.DefaultCocosRequestExecutor
import com.meltarix.portal.android.cocos.TypeConstructor
import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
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
import com.meltarix.portal.android.onlinestorage.config.cocos.setup.AppSettingsCocosSetup
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime
import com.meltarix.portal.android.onlinestorage.modules.HostBuildConfig
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation

import okhttp3.OkHttpClient

class ApplyAppSettingsCommandProvider(
    private val context: Context,
    private val onlineStorageAccountManager: OnlineStorageAccountManager,
    private val packageInformation: PackageInformation,
    private val crashTrackingConfig: CrashTrackingConfig,
    private val autoBackupAdvertising: AutoBackupAdvertising,
    private val monitoringConfig: MonitoringConfig,
    private val registrationConfig: RegistrationConfig,
    private val autobackupConfig: AutobackupConfig,
    private val upsellingConfig: UpsellingConfig,
    private val trafficControlConfig: TrafficControlConfig,
    private val experimentalFeaturesConfig: ExperimentalFeaturesConfig,
    private val attentionMessagesManager: AttentionMessagesManager,
    private val developerPreferences: DeveloperPreferences,
    private val okHttpClient: OkHttpClient,
    private val abTestingConfig: AbTestingConfig,
    private val appSettingsPreferences: AppSettingsPreferences,
    private val currentTime: CurrentTime
) {

    /**
     * A custom getter with no backing field, so every read builds a new executor and command;
     * accounts added later reach only commands built after that.
     */
    val applyAppSettingsCommand: ApplyAppSettingsCommand
        get() {
            val appSettingsConfigurationCocosRequestExecutor = DefaultCocosRequestExecutor(
                AppSettingsCocosSetup(
                    context,
                    onlineStorageAccountManager.getListOfAccounts()
                        .toTypedArray(),
                    packageInformation,
                    appSettingsPreferences
                ),
                TypeConstructor.constructType(AppSettingsConfiguration::class.java),
                isDraftEnabled,
                AppConfigurationType(),
                okHttpClient
            )

            // The arguments are positional, so their order must follow the ApplyAppSettingsCommand
            // constructor; swapping two config holders of compatible types would compile without
            // error.
            return ApplyAppSettingsCommand(
                appSettingsConfigurationCocosRequestExecutor,
                appSettingsPreferences,
                crashTrackingConfig,
                autoBackupAdvertising,
                monitoringConfig,
                registrationConfig,
                autobackupConfig,
                upsellingConfig,
                trafficControlConfig,
                experimentalFeaturesConfig,
                attentionMessagesManager,
                abTestingConfig,
                developerPreferences,
                currentTime
            )
        }

    /**
     * Suppresses the warning about an if whose condition is constant, which
     * HostBuildConfig.isDebug can be in a given build.
     */
    @Suppress("ConstantConditionIf")
    private val isDraftEnabled
        get() =
            // only allow draft usage for debug builds
            if (HostBuildConfig.isDebug) {
                // In debug builds the developer's cocosDraft preference decides whether drafts are
                // requested.
                developerPreferences.cocosDraft
            } else {
                // Outside debug builds drafts stay off whatever the preference holds.
                false
            }
}

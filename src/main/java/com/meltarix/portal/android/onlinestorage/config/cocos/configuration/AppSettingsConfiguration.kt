/*
 * Data holders for the remote app-settings document, with one optional section per setting and a
 * default for every field. Most fields default to off, zero, null or empty.
 */
package com.meltarix.portal.android.onlinestorage.config.cocos.configuration

/** The app-settings document of the remote configuration; a missing section leaves its setting as it is. */
data class AppSettingsConfiguration(
    val autoBackupNotificationAdConfig: AutoBackupNotificationAdConfig? = null,
    val crashTrackingConfig: CrashTrackingConfiguration? = null,
    val monitoringConfiguration: MonitoringConfiguration? = null,
    val registrationConfiguration: RegistrationConfiguration? = null,
    val autobackupConfiguration: AutobackupConfiguration? = null,
    val upsellingConfiguration: UpsellingConfiguration? = null,
    val trafficControlConfiguration: TrafficControlConfiguration? = null,
    val experimentalFeaturesConfiguration: ExperimentalFeaturesConfiguration? = null,
    val attentionMessageConfiguration: AttentionMessageConfiguration? = null,
    val abTestingConfiguration: AbTestingConfiguration? = null,
) {
    data class AutoBackupNotificationAdConfig(val show: Boolean = false)

    data class CrashTrackingConfiguration(val type: String? = null, val serverUrl: String? = null)

    data class MonitoringConfiguration(val isMonitoringEnabled: Boolean = false)

    data class RegistrationConfiguration(val url: String? = null)

    data class AutobackupConfiguration(val hardDisabled: Boolean = false, val softDisabled: Boolean = false)

    /**
     * Both percentages are whole numbers, stored as ints by the upselling config.
     */
    data class UpsellingConfiguration(val percentage: Int = 0, val percentageIncrement: Int = 0, val useOttUpsell: Boolean = false)

    /** Backoff times in milliseconds. */
    data class TrafficControlConfiguration(val hardBackoffTime: Long = 0, val softBackoffTime: Long = 0)

    /**
     * Unlike the other sections, these flags are nullable, so a flag missing from the document can
     * be told apart from false.
     */
    data class ExperimentalFeaturesConfiguration(val experimentTimeline: Boolean? = null, val experimentMvvmExplorer: Boolean? = null)

    /**
     * An empty list, the default, enables no attention messages once it is stored.
     */
    data class AttentionMessageConfiguration(val enabledMessageIds: List<Int> = emptyList())

    data class AbTestingConfiguration(val loginWizardAutoBackupVariant: String? = null)
}

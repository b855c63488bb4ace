/*
 * Runs the apply-app-settings command against a local configuration server and checks where each
 * section of the fetched document ends up. Before each test a fresh ConfigurationServer starts and
 * RemoteEndpoints points at it, and it is closed afterwards. One test publishes a full document
 * under AppConfigurationType.NAME, one publishes nothing so the fetch fails, and one suspends the
 * config through DeveloperPreferences. Each test reads the settings holders straight after
 * doCommand returns.
 */
package com.meltarix.portal.android.onlinestorage.config

import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessageStore
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadStore
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.standin.ConfigurationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: ConfigurationServer

    @Before
    fun startServer() {
        server = ConfigurationServer.start()
        RemoteEndpoints.setUrls(context, server.baseUrl, null)
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun eachSectionReachesItsSettingsHolder() {
        server.putDocument(
            AppConfigurationType.NAME,
            """{"autoBackupNotificationAdConfig":{"show":false},
               "crashTrackingConfig":{"type":"sentry","serverUrl":"https://crash.example.org"},
               "monitoringConfiguration":{"isMonitoringEnabled":true},
               "registrationConfiguration":{"url":"https://signup.example.org"},
               "autobackupConfiguration":{"hardDisabled":true,"softDisabled":false},
               "upsellingConfiguration":{"percentage":20,"percentageIncrement":5,"useOttUpsell":true},
               "trafficControlConfiguration":{"hardBackoffTime":60000,"softBackoffTime":5000},
               "experimentalFeaturesConfiguration":{"experimentTimeline":true},
               "attentionMessageConfiguration":{"enabledMessageIds":[3,4]},
               "abTestingConfiguration":{"loginWizardAutoBackupVariant":"B"}}""",
        )

        val component = ComponentProvider.getApplicationComponent()
        // Turning auto upload on first shows that the later false reading comes from hardDisabled,
        // not from a default.
        AutoUploadStore(context).isAutoUploadEnabled = true

        // The assertions follow directly, so they expect the command's writes to be done when it
        // returns.
        component.applyAppSettingsCommandProvider.applyAppSettingsCommand.doCommand()

        // read where the code reads them
        assertTrue(MonitoringConfig(context).isMonitoringEnabled)
        assertFalse(component.autoUploadManager.isAutoUploadEnabled())
        assertTrue(ExperimentalFeaturesConfig(context).isExperimentalTimelineEnabled)
        assertFalse(AutoBackupAdvertisingPreferences(context).isAdvertisingEnabled)
        assertEquals(listOf(3, 4), AttentionMessageStore(context).enabledMessageIds)
        // the holders that no screen reads yet keep the values
        val stored = AppSettingsPreferences.preferences(context).all.values
        // Only values are compared, not keys. The backoff times must be stored as Longs (60000L,
        // 5000L), while the percentages stay Ints.
        assertTrue(stored.containsAll(listOf("sentry", "https://crash.example.org", "https://signup.example.org", 20, 5, 60000L, 5000L, "B")))
    }

    @Test
    fun aFailedFetchLeavesTheHoldersUnchanged() {
        // Seeds values that a failed fetch must leave alone.
        MonitoringConfig(context).enableMonitoring(true)
        AttentionMessageStore(context).enabledMessageIds = listOf(1)
        // cocosBucket is read before the snapshot, so whatever that read stores is already part of
        // before.
        AppSettingsPreferences(context).cocosBucket
        val before = AppSettingsPreferences.preferences(context).all

        // No document was put on the server, so the fetch fails.
        ComponentProvider.getApplicationComponent().applyAppSettingsCommandProvider.applyAppSettingsCommand.doCommand()

        assertEquals(before, AppSettingsPreferences.preferences(context).all)
        assertEquals(listOf(1), AttentionMessageStore(context).enabledMessageIds)
    }

    @Test
    fun whileTheDeveloperSuspendedThemNothingIsApplied() {
        server.putDocument(AppConfigurationType.NAME, """{"monitoringConfiguration":{"isMonitoringEnabled":true}}""")
        // Suspends the config for one minute from now, so the command runs inside that window.
        DeveloperPreferences(context).cocosConfigSuspendUntil = System.currentTimeMillis() + 60_000

        ComponentProvider.getApplicationComponent().applyAppSettingsCommandProvider.applyAppSettingsCommand.doCommand()

        // Monitoring stays off although the document turns it on.
        assertFalse(MonitoringConfig(context).isMonitoringEnabled)
    }
}

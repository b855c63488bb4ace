package com.meltarix.portal.android.onlinestorage.config

import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessageStore
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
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

        ComponentProvider.getApplicationComponent().applyAppSettingsCommandProvider.applyAppSettingsCommand.doCommand()

        assertFalse(AutoBackupAdvertisingPreferences(context).isAdvertisingEnabled)
        assertEquals("sentry" to "https://crash.example.org", CrashTrackingConfig(context).run { crashTrackerType to crashTrackerServerUrl })
        assertTrue(MonitoringConfig(context).isMonitoringEnabled)
        assertEquals("https://signup.example.org", RegistrationConfig(context).registrationUrl)
        assertEquals(true to false, AutobackupConfig(context).run { isAutoBackupHardKillOn to isAutoBackupSoftKillOn })
        assertEquals(listOf(20, 5), UpsellingConfig(context).run { listOf(upsellingPercentage, upsellingPercentageIncrement) })
        assertTrue(UpsellingConfig(context).isUsingOttUpselling)
        assertEquals(60000L to 5000L, TrafficControlConfig(context).run { maximumHardBackoffTime to maximumSoftBackoffTime })
        assertEquals(true to false, ExperimentalFeaturesConfig(context).run { isExperimentalTimelineEnabled to isMVVMExplorerEnabled })
        assertEquals(listOf(3, 4), AttentionMessageStore(context).enabledMessageIds)
        assertEquals("B", AbTestingConfig(context).loginWizardVariant)
        assertTrue(AppSettingsPreferences(context).isAppConfigDownloaded)
    }

    @Test
    fun aFailedFetchLeavesTheHoldersUnchanged() {
        MonitoringConfig(context).enableMonitoring(true)
        AttentionMessageStore(context).enabledMessageIds = listOf(1)

        ComponentProvider.getApplicationComponent().applyAppSettingsCommandProvider.applyAppSettingsCommand.doCommand()

        assertTrue(MonitoringConfig(context).isMonitoringEnabled)
        assertEquals(listOf(1), AttentionMessageStore(context).enabledMessageIds)
        assertFalse(AppSettingsPreferences(context).isAppConfigDownloaded)
    }
}

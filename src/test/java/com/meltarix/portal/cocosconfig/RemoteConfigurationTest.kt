package com.meltarix.portal.cocosconfig

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.LoginWizardConfigBlock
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemoteConfigurationTest {
    private lateinit var server: ConfigurationServer
    private val component get() = ComponentProvider.getApplicationComponent()

    @Before
    fun startServer() {
        server = ConfigurationServer.start()
        RemoteEndpoints.setUrls(RuntimeEnvironment.getApplication(), server.baseUrl, null)
    }

    @After
    fun stopServer() = server.close()

    @Test
    fun documentReachesTheConfigBlocks() {
        server.putDocument(
            ConfigUpdater.CONFIGURATION_NAME,
            """{"features":{"oneInbox":true,"newMailList":true,"unknownFlag":true},
               "advertisement":{"banner":{"messageListEnabled":true},
                 "inboxAd":{"googleInboxAdEnabled":true,"refreshTimeout":60000,
                   "criteoInboxAd":{"criteoInboxAdEnabled":true,"criteoPublisherId":"pub-7"}},
                 "interstitial":{"enabled":true}},
               "loginWizard":{"reminderEnabled":false,"wizardMaxShowCount":5},
               "ratingDialog":{"anything":1}}"""
        )

        assertTrue(component.configUpdater.updateConfiguration())

        val features = component.featuresConfigBlock
        assertTrue(features.isOneInboxEnabled())
        assertTrue(features.isNewMailListEnabled())
        assertFalse(features.isCriteoEnabled())
        val advertisement = component.advertisementConfigBlock
        assertEquals(1f, advertisement.getMessageListProbability())
        assertEquals(60000L, advertisement.getInboxAdTimeout())
        assertTrue(advertisement.isGoogleInboxAdEnabled())
        assertTrue(advertisement.isCriteoInboxAdEnabled())
        assertEquals("pub-7", advertisement.getCriteoInboxAdPublisherId())
        assertTrue(component.configHandler.isInterstitialEnabled)
        val loginWizard = component.loginWizardConfigBlock
        assertFalse(loginWizard.isReminderEnabled)
        assertEquals(5, loginWizard.wizardMaxShowCount)
        assertEquals(LoginWizardConfigBlock.DEFAULT_REMINDER_TIMEOUT, loginWizard.reminderTimeout)
    }

    @Test
    fun valuesLeftOutGiveTheDefaultsTheCodeNames() {
        assertFalse("no document on the server yet", component.configUpdater.updateConfiguration())
        server.putDocument(ConfigUpdater.CONFIGURATION_NAME, """{"advertisement":{"inboxAd":{}},"loginWizard":{}}""")

        assertTrue(component.configUpdater.updateConfiguration())

        val advertisement = component.advertisementConfigBlock
        assertEquals(TimeUnit.DAYS.toMillis(1), advertisement.getInboxAdTimeout())
        assertEquals(TimeUnit.MINUTES.toMillis(15), advertisement.getInboxAdListInsertTimeout())
        assertEquals(TimeUnit.HOURS.toMillis(24), advertisement.getOldInboxAdDeleteTimeout())
        assertTrue(advertisement.canDeleteInboxAdIfResponseIsEmptyList())
        assertFalse(advertisement.isCriteoInboxAdEnabled())
        assertEquals(0f, advertisement.getMessageListProbability())
        val loginWizard = component.loginWizardConfigBlock
        assertEquals(LoginWizardConfigBlock.DEFAULT_REMINDER_ENABLED, loginWizard.isReminderEnabled)
        assertEquals(LoginWizardConfigBlock.DEFAULT_WIZARD_SHOWN_TIMEOUT, loginWizard.wizardShownTimeout)
        assertEquals(2, loginWizard.wizardMaxShowCount)
        assertFalse(component.featuresConfigBlock.isOneInboxEnabled())
    }
}

/*
 * Checks that the remote configuration document fetched by configUpdater reaches the config blocks
 * and the feature manager. Each test starts a ConfigurationServer, points RemoteEndpoints at it
 * and puts a document under ConfigUpdater.CONFIGURATION_NAME. updateConfiguration returns true
 * after a fetch and false when the server has no document. Values left out of the document fall
 * back to the blocks' defaults.
 */
package com.meltarix.portal.cocosconfig

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.FeatureEnum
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
    /**
     * A getter, so every use asks ComponentProvider for the current component.
     */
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
        // unknownFlag and ratingDialog match nothing that is checked; the update still returns
        // true with them present.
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
        // Criteo is missing from the features section, so it is off here even though the
        // advertisement section enables criteoInboxAd.
        assertFalse(features.isCriteoEnabled())
        val advertisement = component.advertisementConfigBlock
        // messageListEnabled true gives a probability of 1f; the last test shows 0f when it is
        // left out.
        assertEquals(1f, advertisement.getMessageListProbability())
        assertEquals(60000L, advertisement.getInboxAdTimeout())
        assertTrue(advertisement.isGoogleInboxAdEnabled())
        assertTrue(advertisement.isCriteoInboxAdEnabled())
        assertEquals("pub-7", advertisement.getCriteoInboxAdPublisherId())
        assertTrue(component.configHandler.isInterstitialEnabled)
        val loginWizard = component.loginWizardConfigBlock
        assertFalse(loginWizard.isReminderEnabled)
        assertEquals(5, loginWizard.wizardMaxShowCount)
        // reminderTimeout is not in the document, so the block's default applies.
        assertEquals(LoginWizardConfigBlock.DEFAULT_REMINDER_TIMEOUT, loginWizard.reminderTimeout)
        val featureManager = component.featureManager
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.ONE_INBOX))
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.MAIL_LIST_MODULE))
        // On although the features section does not name it; the advertisement section sets
        // googleInboxAdEnabled.
        assertTrue(featureManager.isFeatureEnabled(FeatureEnum.GOOGLE_INBOX_AD))
        assertFalse("Criteo is off in the features section", featureManager.isFeatureEnabled(FeatureEnum.CRITEO_INBOX_AD))
        // smartFolder is not in the document, so the feature is off.
        assertFalse(featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API))
    }

    @Test
    fun featureIsActivatedOnlyForAccountsWhoseSettingsAllowIt() {
        server.putDocument(ConfigUpdater.CONFIGURATION_NAME, """{"features":{"oneInbox":true,"iapUpsell":true}}""")
        assertTrue(component.configUpdater.updateConfiguration())
        val preferences = component.preferences
        // Saved with one inbox active, unlike plainAccount.
        val sortedAccount = Account().apply { isOneInboxActive = true; save(preferences) }
        val plainAccount = Account().apply { save(preferences) }
        val featureManager = component.featureManager

        // Both overloads are used: by account id and by Account.
        assertTrue(featureManager.isFeatureActivatedForAccount(sortedAccount.id, FeatureEnum.ONE_INBOX))
        assertFalse(featureManager.isFeatureActivatedForAccount(plainAccount, FeatureEnum.ONE_INBOX))
        // iapUpsell is active for an account without any matching account setting.
        assertTrue(featureManager.isFeatureActivatedForAccount(plainAccount.id, FeatureEnum.IAP_UPSELLING))
        // No account is saved with id -5, so the check is false.
        assertFalse("unknown account", featureManager.isFeatureActivatedForAccount(-5L, FeatureEnum.IAP_UPSELLING))
        assertFalse("off for the app", featureManager.isFeatureActivatedForAccount(sortedAccount, FeatureEnum.SMART_FOLDER_API))
    }

    @Test
    fun valuesLeftOutGiveTheDefaultsTheCodeNames() {
        // The first call runs before any document exists and returns false.
        assertFalse("no document on the server yet", component.configUpdater.updateConfiguration())
        server.putDocument(ConfigUpdater.CONFIGURATION_NAME, """{"advertisement":{"inboxAd":{}},"loginWizard":{}}""")

        assertTrue(component.configUpdater.updateConfiguration())

        val advertisement = component.advertisementConfigBlock
        // An empty inboxAd section gives these defaults: one day, 15 minutes, 24 hours, deleting
        // on an empty list allowed, Criteo off.
        assertEquals(TimeUnit.DAYS.toMillis(1), advertisement.getInboxAdTimeout())
        assertEquals(TimeUnit.MINUTES.toMillis(15), advertisement.getInboxAdListInsertTimeout())
        assertEquals(TimeUnit.HOURS.toMillis(24), advertisement.getOldInboxAdDeleteTimeout())
        assertTrue(advertisement.canDeleteInboxAdIfResponseIsEmptyList())
        assertFalse(advertisement.isCriteoInboxAdEnabled())
        assertEquals(0f, advertisement.getMessageListProbability())
        val loginWizard = component.loginWizardConfigBlock
        assertEquals(LoginWizardConfigBlock.DEFAULT_REMINDER_ENABLED, loginWizard.isReminderEnabled)
        assertEquals(LoginWizardConfigBlock.DEFAULT_WIZARD_SHOWN_TIMEOUT, loginWizard.wizardShownTimeout)
        // With an empty loginWizard section the max show count defaults to 2.
        assertEquals(2, loginWizard.wizardMaxShowCount)
        assertFalse(component.featuresConfigBlock.isOneInboxEnabled())
    }
}

package com.meltarix.portal.injection

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.meltarix.portal.ads.ApplicationHelper
import com.meltarix.portal.android.mail.tracking.PixelTracker
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.consents.ConsentStatusProvider
import com.meltarix.portal.debug.BadgesModule
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.featuretoggle.features.FeatureProvider
import com.meltarix.portal.helper.VersionCodeProvider
import com.meltarix.portal.push.PlayStoreAvailabilityHelper
import com.meltarix.portal.tracking.IndexPixelParameters
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.tracking.UiVariantsGenerator
import com.meltarix.portal.ui.appwidget.config.data.AppWidgetDatabase
import com.meltarix.portal.ui.utils.DayAndNightModeHelper
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.manager.LoginWizardConfigBlock
import okhttp3.OkHttpClient
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.android.database.room.InboxAdDatabaseInjectionModule
import com.meltarix.portal.android.database.room.MailDatabaseInjectionModule
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter
import com.meltarix.portal.ads.inboxad.SmAdiCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy { ModulesManager(emptyList()) }

    override fun getApplication(): Application = mailApplication

    override fun getMailApplication(): MailApplication = mailApplication

    override fun getModulesManager(): ModulesManager = modulesManagerInstance

    // mail storage
    private val preferencesInstance by lazy { Preferences(mailApplication) }
    private val mailDatabaseModule by lazy { MailDatabaseInjectionModule(mailApplication, object : DatabaseModuleAdapter {}) }
    private val mailDatabaseInstance by lazy { mailDatabaseModule.provideMailDatabase(mailDatabaseModule.provideContext()) }
    private val inboxAdDatabaseInstance by lazy { InboxAdDatabaseInjectionModule().provideInboxAdDatabase(mailApplication) }
    private val lazyMailDatabase = dagger.Lazy { mailDatabaseInstance }
    private val folderProviderClientInstance by lazy { FolderProviderClient(lazyMailDatabase, preferencesInstance) }
    private val mailProviderClientInstance by lazy { MailProviderClient(mailApplication, lazyMailDatabase) }
    private val folderRepositoryInstance by lazy { FolderRepository(lazyMailDatabase) }
    private val mailRepositoryInstance by lazy { MailRepository(mailApplication, lazyMailDatabase, mailProviderClientInstance) }
    private val mailListRepositoryInstance by lazy { MailListRepository(lazyMailDatabase, mailApplication) }
    private val inboxAdsRepositoryInstance by lazy { InboxAdsRepository(dagger.Lazy { inboxAdDatabaseInstance }) }

    override fun getPreferences() = preferencesInstance

    override fun getMailDatabase() = mailDatabaseInstance

    override fun getMailDao() = mailDatabaseInstance.mailDao()

    override fun getFolderDao() = mailDatabaseInstance.folderDao()

    override fun getAttachmentDao() = mailDatabaseInstance.attachmentDao()

    override fun getInboxAdRoomDatabase() = inboxAdDatabaseInstance

    override fun getInboxAdDao() = inboxAdDatabaseInstance.inboxAdDao()

    override fun getFolderProviderClient() = folderProviderClientInstance

    override fun getMailProviderClient() = mailProviderClientInstance

    override fun getFolderRepository() = folderRepositoryInstance

    override fun getMailRepository() = mailRepositoryInstance

    override fun getMailListRepository() = mailListRepositoryInstance

    override fun getInboxAdsRepository() = inboxAdsRepositoryInstance

    // configuration and tracking
    private val configPreferences = dagger.Lazy<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(mailApplication) }
    private val configOkHttpClientInstance by lazy { OkHttpClient() }
    private val featuresConfigBlockInstance by lazy { FeaturesConfigBlock(configPreferences) }
    private val advertisementConfigBlockInstance by lazy { AdvertisementConfigBlock(configPreferences, mailApplication) }
    private val loginWizardConfigBlockInstance by lazy { LoginWizardConfigBlock(configPreferences) }
    private val configHandlerInstance by lazy {
        ConfigHandler(
            listOf(featuresConfigBlockInstance, advertisementConfigBlockInstance, loginWizardConfigBlockInstance),
            configPreferences
        )
    }
    private val configUpdaterInstance by lazy { ConfigUpdater(mailApplication, configHandlerInstance, configOkHttpClientInstance) }

    private val featureManagerInstance by lazy {
        FeatureManager(FeatureProvider(featuresConfigBlockInstance, advertisementConfigBlockInstance, preferences))
    }
    private val trackingModulePluginInstance by lazy {
        TrackingModulePlugin(
            mailApplication, preferences, VersionCodeProvider(), mailApplication, IndexPixelParameters(), ApplicationHelper(),
            ConsentStatusProvider(mailApplication), false, PlayStoreAvailabilityHelper(mailApplication)
        )
    }
    private val attentionMessageSharedPreferencesInstance by lazy { AttentionMessageSharedPreferences(mailApplication) }
    private val trackerInstance by lazy { PixelTracker(mailApplication, trackingModulePluginInstance, configOkHttpClientInstance) }

    override fun getConfigUpdater(): ConfigUpdater = configUpdaterInstance

    override fun getConfigHandler(): ConfigHandler = configHandlerInstance

    override fun getFeaturesConfigBlock(): FeaturesConfigBlock = featuresConfigBlockInstance

    override fun getAdvertisementConfigBlock(): AdvertisementConfigBlock = advertisementConfigBlockInstance

    override fun getLoginWizardConfigBlock(): LoginWizardConfigBlock = loginWizardConfigBlockInstance

    override fun getFeatureManager(): FeatureManager = featureManagerInstance

    override fun getTrackingModulePlugin(): TrackingModulePlugin = trackingModulePluginInstance

    override fun getTracker(): Tracker = trackerInstance

    override fun getAttentionMessageSharedPreferences() = attentionMessageSharedPreferencesInstance

    /** BadgesModule gets its collaborator through its constructor; there is nothing to inject. */
    override fun inject(badgesModule: BadgesModule) {
    }

    override fun getUiVariantsGenerator() =
        UiVariantsGenerator(featureManagerInstance, DayAndNightModeHelper(mailApplication), AppWidgetDatabase(mailApplication))

    // mail server
    private val tokenAuthenticatorProviderInstance by lazy { TokenAuthenticatorProvider(mailApplication) }
    private val mailCommunicatorProviderInstance by lazy {
        MailCommunicatorProvider(mailApplication, preferencesInstance, tokenAuthenticatorProviderInstance)
    }
    private val virtualFolderCountHelperInstance by lazy { VirtualFolderCountHelper(mailCommunicatorProviderInstance) }
    private val commandsProviderInstance by lazy { CommandsProvider(preferencesInstance, folderDao, mailDao, attachmentDao) }

    private val inboxAdDbInserterInstance by lazy {
        InboxAdDbInserter(SmAdiCommunicator(mailCommunicatorProviderInstance), InboxAdResponseConverter(), inboxAdDao)
    }

    override fun getMailCommunicatorProvider() = mailCommunicatorProviderInstance

    override fun getTokenAuthenticatorProvider() = tokenAuthenticatorProviderInstance

    override fun getVirtualFolderCountHelper() = virtualFolderCountHelperInstance

    override fun getCommandsProvider() = commandsProviderInstance

    override fun getInboxAdDbInserter() = inboxAdDbInserterInstance
}

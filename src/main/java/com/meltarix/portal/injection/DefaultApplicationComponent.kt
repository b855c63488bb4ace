package com.meltarix.portal.injection

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.meltarix.portal.ads.ApplicationHelper
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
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
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.smartinbox.SmartInboxViewCounter
import com.meltarix.portal.tracking.TrackAndTraceTrackingHelper
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.ui.maillist.view.CategoryNavigationHelper
import com.meltarix.portal.util.URLUtilWrapper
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
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.draftsync.di.DraftSyncInjectionModule
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.injection.modules.MailSearchModule
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.navigationDrawer.repo.DefaultNavigationDrawerRepo_Factory
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.LoadMoreMailsCommand
import com.meltarix.portal.commands.mail.LoadMoreMailsCommand_MembersInjector
import com.meltarix.portal.commands.mail.rest.DownloadBodyRestCommand
import com.meltarix.portal.commands.mail.rest.DownloadBodyRestCommand_MembersInjector
import com.meltarix.portal.commands.mail.rest.MailFolderTreeRefresher_Factory
import com.meltarix.portal.commands.mail.rest.SpecialFolderDetector
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.core.controller.rest.RestNonPersistedCommandsExecutor
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.notifications.message.MessageNotificationBuilder
import com.meltarix.portal.poll.PollController_Factory
import com.meltarix.portal.poll.PollWorker
import com.meltarix.portal.poll.ReschedulePollWorker
import com.meltarix.portal.push.MailFirebaseMessagingService
import com.meltarix.portal.push.MailFirebaseMessagingService_MembersInjector
import com.meltarix.portal.push.PushProblemTracker
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.ui.SpinnerStateManager
import com.meltarix.portal.ui.login.MailLoginAdapter_Factory
import com.meltarix.portal.ui.maildetails.MailBodyDownloader_Factory
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter
import com.meltarix.portal.ads.inboxad.SmAdiCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.mail.R
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy {
        ModulesManager(
            listOf(
                // online storage
                ModulesAdapter(
                    OnlineStorageComponentProvider.getApplicationComponent().fileModule,
                    ModuleType.CLOUD,
                    R.string.cloud_tab_title,
                    R.drawable.cloud_ic_tab,
                ),
            ),
        )
    }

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
    private val folderHelperWrapperInstance by lazy { FolderHelperWrapper(folderProviderClientInstance) }
    private val hostApiInstance by lazy { MailHostApi(mailApplication, preferencesInstance) { modulesManager } }
    private val mailSearchModule = MailSearchModule()
    private val searchSuggestionsDatabaseInstance by lazy { mailSearchModule.provideSearchSuggestionsDatabase(mailApplication) }
    private val draftSyncModule by lazy { DraftSyncInjectionModule(mailApplication, object : DraftSyncModuleAdapter {}) }
    private val draftDatabaseInstance by lazy { draftSyncModule.provideDraftsDatabase(draftSyncModule.provideContext()) }
    private val navigationDrawerRepoInstance by lazy {
        DefaultNavigationDrawerRepo_Factory.create({ mailDatabaseInstance }, { mailApplication }, { featureManager }).get()
    }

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

    override fun getFolderHelperWrapper() = folderHelperWrapperInstance

    override fun getNavigationDrawerRepo() = navigationDrawerRepoInstance

    override fun getSearchSuggestionsDatabase() = searchSuggestionsDatabaseInstance

    override fun getSearchSuggestionsDao() = mailSearchModule.provideOperationStoreDao(searchSuggestionsDatabaseInstance)

    override fun getDraftDatabase() = draftDatabaseInstance

    override fun getDraftDao() = draftSyncModule.provideDraftsDao(draftDatabaseInstance)

    override fun getDraftAttachmentDao() = draftSyncModule.provideDraftAttachmentDao(draftDatabaseInstance)

    override fun getHostApi() = hostApiInstance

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
    private val mailModuleTrackerInstance by lazy {
        MailModuleTracker(
            trackerInstance, trackingModulePluginInstance, featureManagerInstance, folderHelperWrapper, CategoryNavigationHelper(),
            preferences, folderRepository, mailRepository, NewsletterTracker.OriginTracker(mailApplication)
        )
    }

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

    override fun getMailModuleTracker() = mailModuleTrackerInstance

    override fun getTrackAndTraceTrackingHelper() =
        TrackAndTraceTrackingHelper(mailModuleTrackerInstance, URLUtilWrapper(), SmartInboxViewCounter(mailApplication))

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

    private val rxCommandExecutorInstance by lazy { RxCommandExecutor() }
    private val commandFactoryInstance by lazy { CommandFactory(mailProviderClient, preferencesInstance, rxCommandExecutorInstance) }
    private val restUiControllerInstance by lazy { RestUiController(mailDatabaseInstance) }
    private val mailFolderTreeRefresherInstance by lazy {
        MailFolderTreeRefresher_Factory.newInstance(
            featureManagerInstance, restUiControllerInstance, virtualFolderCountHelperInstance, mailApplication,
            preferencesInstance, folderProviderClient, mailCommunicatorProviderInstance,
        )
    }
    private val timeProviderInstance by lazy { TimeProvider() }
    private val textBodyDownloaderInstance by lazy {
        TextBodyDownloader(mailApplication, mailProviderClient, mailCommunicatorProviderInstance)
    }
    private val mailSyncerInstance by lazy {
        MailSyncer(dagger.Lazy { commandFactoryInstance }, mailDao, folderDao, attachmentDao, textBodyDownloaderInstance, timeProviderInstance)
    }
    private val mailRefresherProviderInstance by lazy { MailRefresherProvider(preferencesInstance, folderDao, mailSyncerInstance) }
    private val appMessageDispatcherInstance by lazy { AppMessageDispatcher() }
    private val spinnerStateManagerInstance by lazy { SpinnerStateManager() }
    private val mailOperationFactoryInstance by lazy {
        MailOperationFactory(
            { folderProviderClient }, { folderRepository }, { mailRepository }, { mailProviderClient },
            { mailCommunicatorProviderInstance }, { commandsProviderInstance }, { InboxAdDeleter() }, { preferencesInstance },
            { mailSyncerInstance }, { mailApplication }, { SpecialFolderDetector() }, { appMessageDispatcherInstance },
            { virtualFolderCountHelperInstance }, { restUiControllerInstance }, { spinnerStateManagerInstance },
            { featureManagerInstance },
        )
    }
    private val pollControllerInstance by lazy {
        PollController_Factory.create(
            { preferencesInstance }, { folderProviderClient }, { RestNonPersistedCommandsExecutor(mailSyncerInstance) },
            { ReschedulePollWorker.Enqueuer(mailApplication) }, { PollWorker.Enqueuer(mailApplication) },
            { timeProviderInstance }, { mailFolderTreeRefresherInstance },
        ).get()
    }
    private val mailLoginAdapterInstance by lazy {
        MailLoginAdapter_Factory.newInstance(
            mailApplication, CocosCommandProvider(), preferencesInstance, commandFactoryInstance, AuthorizationCodeGrantHandler(),
            configUpdaterInstance, configHandlerInstance, featureManagerInstance, loginWizardConfigBlockInstance,
        )
    }
    private val connectivityManagerWrapperInstance by lazy { ConnectivityManagerWrapper(mailApplication) }
    private val mailAppMonProxyInstance by lazy { MailAppMonProxy() }
    private val attachmentProviderClientInstance by lazy { AttachmentProviderClient(lazyMailDatabase) }

    override fun getMailCommunicatorProvider() = mailCommunicatorProviderInstance

    override fun getTokenAuthenticatorProvider() = tokenAuthenticatorProviderInstance

    override fun getVirtualFolderCountHelper() = virtualFolderCountHelperInstance

    override fun getCommandsProvider() = commandsProviderInstance

    override fun getInboxAdDbInserter() = inboxAdDbInserterInstance

    override fun getRxCommandExecutor() = rxCommandExecutorInstance

    override fun getCommandFactory() = commandFactoryInstance

    override fun getRestUiController() = restUiControllerInstance

    override fun getMailFolderTreeRefresher() = mailFolderTreeRefresherInstance

    override fun getTextBodyDownloader() = textBodyDownloaderInstance

    override fun getMailSyncer() = mailSyncerInstance

    override fun getMailRefresherProvider() = mailRefresherProviderInstance

    override fun getMailOperationFactory() = mailOperationFactoryInstance

    override fun getPollController() = pollControllerInstance

    override fun getMailLoginAdapter() = mailLoginAdapterInstance

    override fun getMailBodyDownloader() = MailBodyDownloader_Factory.newInstance(
        mailProviderClient, rxCommandExecutorInstance, commandFactoryInstance, connectivityManagerWrapperInstance,
    )

    override fun getConnectivityManagerWrapper() = connectivityManagerWrapperInstance

    override fun getAttachmentProviderClient() = attachmentProviderClientInstance

    override fun inject(command: LoadMoreMailsCommand) =
        LoadMoreMailsCommand_MembersInjector.injectCommandFactory(command, commandFactoryInstance)

    override fun inject(command: DownloadBodyRestCommand) = DownloadBodyRestCommand_MembersInjector.injectMembers(
        command, mailApplication, mailProviderClient, mailAppMonProxyInstance, trackerInstance, mailCommunicatorProviderInstance,
    )

    override fun inject(service: MailFirebaseMessagingService) = MailFirebaseMessagingService_MembersInjector.injectMembers(
        service, preferencesInstance, mailRefresherProviderInstance, folderProviderClient,
        MessageNotificationBuilder(mailApplication), PushProblemTracker(mailApplication), mailApplication,
    )
}

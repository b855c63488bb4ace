/*
 * Implements the app's object graph by hand. Most shared objects are Kotlin lazy properties, built
 * on first access under lazy's default synchronized mode and reused afterwards, so creation order
 * follows use rather than declaration order. Collaborators are wired by naming other lazy
 * properties or the interface getters, which resolve to the same instances. Where two objects need
 * each other, such as the draft repository and the draft queue, or the mail list adapter and its
 * action provider, one side receives a dagger.Lazy or a lambda so that neither initializer
 * re-enters the other. Getters with no backing property build a new object on every call.
 */
package com.meltarix.portal.injection

import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderViewModelFactory
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.compose.draft.MailBodyLoader
import com.meltarix.portal.android.mail.compose.draft.QuoteMailLoader
import com.meltarix.portal.android.mail.compose.helper.DateTimeFormatter
import com.meltarix.portal.android.mail.compose.helper.StringProvider
import com.meltarix.portal.android.mail.compose.helper.WebUrlPattern
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepository
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter
import io.reactivex.Observable
import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader
import com.meltarix.portal.ui.maillist.viewmodel.converter.MailListInboxAdItemConverterFactory
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader_Factory
import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper_Factory
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment_MembersInjector
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity_MembersInjector
import com.meltarix.portal.util.MailListTimeProvider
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
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.ads.AdPlacementProvider
import com.meltarix.portal.ads.inboxad.InboxAdPreferences
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.consents.GooglePersonalizedAdsStatusProvider
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.injection.modules.MailApplicationModule
import com.meltarix.portal.injection.modules.MailListConnector
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.modules.MailLoginWizardStepFactory
import com.meltarix.portal.modules.MailModule
import com.meltarix.portal.modules.MailModule_MembersInjector
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment_MembersInjector
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus
import com.meltarix.portal.oneinbox.FolderLastVisitDateUpdater
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.ShoppingListViewModelFactory
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences
import com.meltarix.portal.ui.hostactivity.HostActivityViewModelFactory_Factory
import com.meltarix.portal.ui.maillist.MailComposeStarter
import com.meltarix.portal.ui.maillist.MailListActionProvider_Factory
import com.meltarix.portal.ui.maillist.MailsDeleteActionHandler
import com.meltarix.portal.ui.maillist.MailsGetter
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MailsServerDeleteActionHandler
import com.meltarix.portal.ui.maillist.LocalMailsDeleteActionHandler
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftsGetter
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationFactory
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationQueueDependencyHandler
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationQueueModuleAdapter
import com.meltarix.portal.android.mail.draftsync.operationqueue.RetryCommandsScheduler
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.modules.MailDraftSyncModuleAdapter
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxGetter
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxListItemClickExecutor
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo_Factory
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions_MembersInjector
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor
import com.meltarix.portal.ui.maillist.viewmodel.converter.DraftItemConverter
import com.meltarix.portal.ui.maillist.viewmodel.converter.OutboxItemConverter
import com.meltarix.portal.ui.main.MainFragment
import com.meltarix.portal.ui.main.MainFragmentViewModelFactory
import com.meltarix.portal.ui.main.MainFragment_MembersInjector
import com.meltarix.portal.ui.mailqoutaupsell.IapEntryPointChecker
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaHelper
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaNotificationBuilder
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaUpsellPreferences
import com.meltarix.portal.ui.newsletter.NewsletterWebViewAdapterImpl
import com.meltarix.portal.ui.pinlock.PinLockManager
import com.meltarix.portal.ui.search.SearchRepo
import com.meltarix.portal.ui.settings.SettingsActivity
import com.meltarix.portal.ui.settings.viewModel.SettingsViewModelFactory
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.helper.update.InAppUpdateSnackbarHelper
import com.meltarix.portal.android.mail.compose.ui.dialog.AttachmentsPreviewMailListPreferences
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.ui.utils.MailTimeFormatter
import com.meltarix.portal.cocosconfig.iap.IAPConfigurationProvider
import com.meltarix.portal.manager.FeedbackDialogConfigBlock
import com.meltarix.portal.manager.RatingTypeConfigBlock
import com.meltarix.portal.tracking.InboxAdTrackerHelper
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.android.database.room.InboxAdDatabaseInjectionModule
import com.meltarix.portal.android.database.room.MailDatabaseInjectionModule
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.providers.clients.VirtualFolderQueryProvider
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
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
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.notifications.message.MessageNotificationBuilder
import com.meltarix.portal.poll.PollController_Factory
import com.meltarix.portal.poll.PollWorker
import com.meltarix.portal.poll.ReschedulePollWorker
import com.meltarix.portal.push.MailFirebaseMessagingService
import com.meltarix.portal.push.MailFirebaseMessagingService_MembersInjector
import com.meltarix.portal.push.PushProblemTracker
import com.meltarix.portal.queue.MailOperationFactory
import com.meltarix.portal.queue.OperationQueueRetryWorker
import com.meltarix.portal.android.mail.operationqueue.DependencyHandler
import com.meltarix.portal.android.mail.operationqueue.OperationQueueConfiguration
import com.meltarix.portal.android.mail.operationqueue.OperationQueueModule
import com.meltarix.portal.android.mail.operationqueue.OperationQueueModuleAdapter
import com.meltarix.portal.ui.SpinnerStateManager
import com.meltarix.portal.ui.login.MailLoginAdapter_Factory
import com.meltarix.portal.ui.maildetails.MailBodyDownloader_Factory
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter
import com.meltarix.portal.ads.inboxad.SmAdiCommunicator
import android.os.Looper
import com.meltarix.portal.ads.AdController
import com.meltarix.portal.ads.inboxad.InboxAdMailRows
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.mail.R
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.android.mail.login.view.wizard.FeatureWizardStep
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardStorage
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardViewModelFactory
import com.meltarix.portal.consents.TracoConsentUpdater
import com.meltarix.portal.account.AccountCapabilities
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment_MembersInjector
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper_Factory
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayoutTrackFreeHelper
import com.meltarix.portal.util.TimeTracker
import com.meltarix.portal.worker.SmartInboxPermissionsReloadWorker
import com.meltarix.portal.worker.TracoUpdateWorker
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider as OnlineStorageComponentProvider

/**
 * The hand-written implementation of [ApplicationComponent]. Each object that the code shares is
 * made once, on first use (the private `...Instance` values); the committed Dagger factories and members injectors are called where
 * they exist.
 */
class DefaultApplicationComponent(private val mailApplication: MailApplication) : ApplicationComponent {

    // host
    private val modulesManagerInstance by lazy {
        // The mail module is listed first and online storage second; the online storage module is
        // fetched from that feature's own component provider on first access. Building this list
        // creates the mail module and runs its onCreate with hostApi.
        ModulesManager(
            listOf(
                mailModuleAdapter(),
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
    /**
     * DatabaseModuleAdapter is given as an empty anonymous implementation, so it contributes only
     * what the interface itself declares.
     */
    private val mailDatabaseModule by lazy { MailDatabaseInjectionModule(mailApplication, object : DatabaseModuleAdapter {}) }
    /**
     * The database is created with the module's own provideContext() rather than with
     * mailApplication passed directly.
     */
    private val mailDatabaseInstance by lazy { mailDatabaseModule.provideMailDatabase(mailDatabaseModule.provideContext()) }
    /**
     * The inbox-ad database comes from its own injection module, separate from the mail database.
     */
    private val inboxAdDatabaseInstance by lazy { InboxAdDatabaseInjectionModule().provideInboxAdDatabase(mailApplication) }
    /**
     * One dagger.Lazy wraps mailDatabaseInstance and is handed to the provider clients and
     * repositories below, so building any of them does not build the database; the first get() on
     * it does.
     */
    private val lazyMailDatabase = dagger.Lazy { mailDatabaseInstance }
    private val folderProviderClientInstance by lazy { FolderProviderClient(lazyMailDatabase, preferencesInstance) }
    /**
     * A new VirtualFolderQueryProvider is created here, and MailRepository in turn receives this
     * same mail provider client.
     */
    private val mailProviderClientInstance by lazy { MailProviderClient(mailApplication, lazyMailDatabase, VirtualFolderQueryProvider()) }
    private val folderRepositoryInstance by lazy { FolderRepository(lazyMailDatabase) }
    private val mailRepositoryInstance by lazy { MailRepository(mailApplication, lazyMailDatabase, mailProviderClientInstance) }
    private val mailListRepositoryInstance by lazy { MailListRepository(lazyMailDatabase, mailApplication) }
    private val inboxAdsRepositoryInstance by lazy { InboxAdsRepository(dagger.Lazy { inboxAdDatabaseInstance }) }
    private val folderHelperWrapperInstance by lazy { FolderHelperWrapper(folderProviderClientInstance) }
    /**
     * The modules manager is passed as a lambda because building modulesManagerInstance builds the
     * mail module with this host API; reading modulesManager eagerly here would re-enter that lazy
     * while it is still initializing.
     */
    private val hostApiInstance by lazy { MailHostApi(mailApplication, preferencesInstance) { modulesManager } }
    /**
     * Created eagerly with the component, unlike the lazy values around it; only the suggestions
     * database it provides is deferred.
     */
    private val mailSearchModule = MailSearchModule()
    private val searchSuggestionsDatabaseInstance by lazy { mailSearchModule.provideSearchSuggestionsDatabase(mailApplication) }
    /**
     * The draft sync module's adapter reads folderDao and mailCommunicatorProviderInstance when it
     * is constructed, so the first draft access also builds the mail database and the mail
     * communicator provider.
     */
    private val draftSyncModule by lazy {
        DraftSyncInjectionModule(mailApplication, MailDraftSyncModuleAdapter(preferencesInstance, folderDao, mailCommunicatorProviderInstance))
    }
    private val draftDatabaseInstance by lazy { draftSyncModule.provideDraftsDatabase(draftSyncModule.provideContext()) }
    private val navigationDrawerRepoInstance by lazy {
        // DefaultNavigationDrawerRepo_Factory takes Provider lambdas, and get() reads them once to
        // build the repo that this lazy then keeps.
        DefaultNavigationDrawerRepo_Factory.create({ mailDatabaseInstance }, { mailApplication }, { featureManager }).get()
    }

    override fun getPreferences() = preferencesInstance

    override fun getMailDatabase() = mailDatabaseInstance

    /**
     * Each DAO getter asks mailDatabaseInstance for its DAO on every call; only the database
     * itself is cached here.
     */
    override fun getMailDao() = mailDatabaseInstance.mailDao()

    override fun getFolderDao() = mailDatabaseInstance.folderDao()

    override fun getAttachmentDao() = mailDatabaseInstance.attachmentDao()

    override fun getInboxAdRoomDatabase() = inboxAdDatabaseInstance

    override fun getInboxAdDao() = inboxAdDatabaseInstance.inboxAdDao()

    private val mailListInboxAdItemConverterFactoryInstance by lazy {
        // GoogleInboxAdLoader wraps googleInboxAdLoaderNew, whose constructor takes
        // mailListModuleAdapterInstance. Requesting this converter factory therefore builds the
        // whole mail list adapter and runs MailListModule.init.
        MailListInboxAdItemConverterFactory(inboxAdDatabaseInstance, GoogleInboxAdLoader(googleInboxAdLoaderNew), featureManagerInstance)
    }

    override fun getMailListInboxAdItemConverterFactory() = mailListInboxAdItemConverterFactoryInstance

    override fun getFolderProviderClient() = folderProviderClientInstance

    override fun getMailProviderClient() = mailProviderClientInstance

    override fun getFolderRepository() = folderRepositoryInstance

    override fun getMailRepository() = mailRepositoryInstance

    override fun getMailListRepository() = mailListRepositoryInstance

    override fun getInboxAdsRepository() = inboxAdsRepositoryInstance

    override fun getFolderHelperWrapper() = folderHelperWrapperInstance

    override fun getNavigationDrawerRepo() = navigationDrawerRepoInstance

    override fun getSearchSuggestionsDatabase() = searchSuggestionsDatabaseInstance

    /**
     * The suggestions DAO is taken from the database through the search module on each call.
     */
    override fun getSearchSuggestionsDao() = mailSearchModule.provideOperationStoreDao(searchSuggestionsDatabaseInstance)

    override fun getDraftDatabase() = draftDatabaseInstance

    /**
     * The draft DAOs are taken from draftDatabaseInstance through draftSyncModule on each call.
     */
    override fun getDraftDao() = draftSyncModule.provideDraftsDao(draftDatabaseInstance)

    override fun getDraftAttachmentDao() = draftSyncModule.provideDraftAttachmentDao(draftDatabaseInstance)

    override fun getHostApi() = hostApiInstance

    // configuration and tracking
    private val configPreferences = dagger.Lazy<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(mailApplication) }
    /**
     * One OkHttpClient is used by both the config updater and the pixel tracker.
     */
    private val configOkHttpClientInstance by lazy { OkHttpClient() }
    /**
     * The preference-backed config blocks share configPreferences, a dagger.Lazy whose get() calls
     * getDefaultSharedPreferences, so nothing is looked up until a block first reads it.
     */
    private val featuresConfigBlockInstance by lazy { FeaturesConfigBlock(configPreferences) }
    private val advertisementConfigBlockInstance by lazy { AdvertisementConfigBlock(configPreferences, mailApplication) }
    private val loginWizardConfigBlockInstance by lazy { LoginWizardConfigBlock(configPreferences) }
    private val swipe2UpsellConfigBlockInstance by lazy { Swipe2UpsellConfigBlock(mailApplication) }
    /**
     * ConfigHandler receives these four blocks as one list, in this order, together with the
     * shared preferences.
     */
    private val configHandlerInstance by lazy {
        ConfigHandler(
            listOf(featuresConfigBlockInstance, advertisementConfigBlockInstance, loginWizardConfigBlockInstance, swipe2UpsellConfigBlockInstance),
            configPreferences
        )
    }
    /**
     * ConfigUpdater gets the handler and the shared HTTP client; mailLoginAdapterInstance receives
     * this same updater.
     */
    private val configUpdaterInstance by lazy { ConfigUpdater(mailApplication, configHandlerInstance, configOkHttpClientInstance) }

    private val featureManagerInstance by lazy {
        // FeatureProvider reads account preferences through the getPreferences getter, which
        // returns preferencesInstance, alongside three config blocks.
        FeatureManager(FeatureProvider(featuresConfigBlockInstance, advertisementConfigBlockInstance, preferences, swipe2UpsellConfigBlockInstance))
    }
    private val trackingModulePluginInstance by lazy {
        // The application is passed in two parameter positions. The remaining helpers are new
        // objects, created once, when the plugin is first built.
        TrackingModulePlugin(
            mailApplication, preferences, VersionCodeProvider(), mailApplication, IndexPixelParameters(), ApplicationHelper(),
            ConsentStatusProvider(mailApplication), false, PlayStoreAvailabilityHelper(mailApplication)
        )
    }
    private val attentionMessageSharedPreferencesInstance by lazy { AttentionMessageSharedPreferences(mailApplication) }
    /**
     * PixelTracker shares the tracking plugin and configOkHttpClientInstance.
     */
    private val trackerInstance by lazy { PixelTracker(mailApplication, trackingModulePluginInstance, configOkHttpClientInstance) }
    private val mailModuleTrackerInstance by lazy {
        // folderHelperWrapper, preferences, folderRepository and mailRepository here are the
        // interface getters, which return the same lazy instances as the ...Instance properties.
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

    /**
     * A new helper per call; the URL wrapper and the view counter are new as well, and only the
     * module tracker is shared.
     */
    override fun getTrackAndTraceTrackingHelper() =
        TrackAndTraceTrackingHelper(mailModuleTrackerInstance, URLUtilWrapper(), SmartInboxViewCounter(mailApplication))

    /**
     * A new generator per call, each with a new day/night helper and a new widget database
     * wrapper.
     */
    override fun getUiVariantsGenerator() =
        UiVariantsGenerator(featureManagerInstance, DayAndNightModeHelper(mailApplication), AppWidgetDatabase(mailApplication))

    // mail server
    private val tokenAuthenticatorProviderInstance by lazy { TokenAuthenticatorProvider(mailApplication) }
    /**
     * Authenticates through tokenAuthenticatorProviderInstance, the same object removeAccount
     * clears tokens from.
     */
    private val mailCommunicatorProviderInstance by lazy {
        MailCommunicatorProvider(mailApplication, preferencesInstance, tokenAuthenticatorProviderInstance)
    }
    private val virtualFolderCountHelperInstance by lazy { VirtualFolderCountHelper(mailCommunicatorProviderInstance) }
    /**
     * CommandsProvider takes its DAOs through the getters, each of which reads from
     * mailDatabaseInstance.
     */
    private val commandsProviderInstance by lazy { CommandsProvider(preferencesInstance, folderDao, mailDao, attachmentDao) }

    private val inboxAdDbInserterInstance by lazy {
        // The timeout is passed as a lambda, so each use reads the advertisement config block's
        // value at that moment rather than the value when the inserter was built.
        InboxAdDbInserter(SmAdiCommunicator(mailCommunicatorProviderInstance), InboxAdResponseConverter(), inboxAdDao, inboxAdMailRowsInstance) {
            advertisementConfigBlockInstance.getInboxAdTimeout()
        }
    }

    // ads: the inbox-ad rows of the list, by the ad settings of the configuration
    private val inboxAdMailRowsInstance by lazy {
        // The predicate decides, per account and ad type, whether ad rows may be placed. It is
        // false when AdController.isAdfree() is true or payMailManagerInstance reports a pay-mail
        // account. Otherwise GOOGLE and CRITEO follow their own feature flags, and every other
        // type follows the config block's general inbox-ad switch. Because && short-circuits, the
        // flags are not read once either earlier check fails. Example: a regular account asking
        // for CRITEO gets true only when CRITEO_INBOX_AD is enabled.
        InboxAdMailRows(mailDao, folderDao) { account, type ->
            !AdController.isAdfree() && !payMailManagerInstance.isPayMailAccount(account.id) && when (type) {
                MessageType.GOOGLE -> featureManagerInstance.isFeatureEnabled(FeatureEnum.GOOGLE_INBOX_AD)
                MessageType.CRITEO -> featureManagerInstance.isFeatureEnabled(FeatureEnum.CRITEO_INBOX_AD)
                else -> advertisementConfigBlockInstance.isInboxAdEnabled()
            }
        }
    }

    private val rxCommandExecutorInstance by lazy { RxCommandExecutor() }
    /**
     * The factory shares rxCommandExecutorInstance with getMailBodyDownloader.
     */
    private val commandFactoryInstance by lazy { CommandFactory(mailProviderClient, preferencesInstance, rxCommandExecutorInstance) }
    /**
     * The REST UI controller takes mailDatabaseInstance directly rather than lazyMailDatabase, so
     * building the controller builds the database.
     */
    private val restUiControllerInstance by lazy { RestUiController(mailDatabaseInstance, mailApplication) }
    private val mailFolderTreeRefresherInstance by lazy {
        // newInstance takes the objects themselves rather than Providers, so all seven are built
        // before the refresher.
        MailFolderTreeRefresher_Factory.newInstance(
            featureManagerInstance, restUiControllerInstance, virtualFolderCountHelperInstance, mailApplication,
            preferencesInstance, folderProviderClient, mailCommunicatorProviderInstance,
        )
    }
    /**
     * One TimeProvider is shared by the syncer, the poll controller, the time tracker, the
     * permission play-out helper and the login wizard helper.
     */
    private val timeProviderInstance by lazy { TimeProvider() }
    private val textBodyDownloaderInstance by lazy {
        // The text body downloader is shared by the syncer and the track-and-trace adapter.
        TextBodyDownloader(mailApplication, mailProviderClient, mailCommunicatorProviderInstance)
    }
    private val mailSyncerInstance by lazy {
        // The command factory reaches MailSyncer through a dagger.Lazy, so building the syncer
        // does not build the factory. The trailing lambda receives a value that is passed on to
        // onInboxSynced.
        MailSyncer(dagger.Lazy { commandFactoryInstance }, mailDao, folderDao, attachmentDao, textBodyDownloaderInstance, timeProviderInstance) {
            // the inbox-ad database is not read on the main thread: a sync there leaves the ads as they are
            if (Looper.myLooper() != Looper.getMainLooper()) inboxAdDbInserterInstance.onInboxSynced(it)
        }
    }
    /**
     * The refresher provider shares mailSyncerInstance with the poll controller, the operation
     * factory and the search and one-inbox repositories.
     */
    private val mailRefresherProviderInstance by lazy { MailRefresherProvider(preferencesInstance, folderDao, mailSyncerInstance) }
    private val appMessageDispatcherInstance by lazy { AppMessageDispatcher() }
    private val spinnerStateManagerInstance by lazy { SpinnerStateManager() }
    private val mailOperationFactoryInstance by lazy {
        // Every dependency is passed as a lambda, so the operation factory can be built without
        // building any of them. The InboxAdDeleter and SpecialFolderDetector lambdas create a new
        // object each time they are invoked, while the others return shared instances.
        MailOperationFactory(
            { folderProviderClient }, { folderRepository }, { mailRepository }, { mailProviderClient },
            { mailCommunicatorProviderInstance }, { commandsProviderInstance }, { InboxAdDeleter() }, { preferencesInstance },
            { mailSyncerInstance }, { mailApplication }, { SpecialFolderDetector() }, { appMessageDispatcherInstance },
            { virtualFolderCountHelperInstance }, { restUiControllerInstance }, { spinnerStateManagerInstance },
            { featureManagerInstance },
        )
    }
    private val pollControllerInstance by lazy {
        // get() reads each Provider once, so the REST executor and both worker enqueuers are built
        // a single time for the one controller kept here.
        PollController_Factory.create(
            { preferencesInstance }, { folderProviderClient }, { RestNonPersistedCommandsExecutor(mailSyncerInstance) },
            { ReschedulePollWorker.Enqueuer(mailApplication) }, { PollWorker.Enqueuer(mailApplication) },
            { timeProviderInstance }, { mailFolderTreeRefresherInstance },
        ).get()
    }
    private val mailLoginAdapterInstance by lazy {
        // The login adapter gets a new CocosCommandProvider and AuthorizationCodeGrantHandler,
        // built once, and shares the config updater, handler and login wizard block with the rest
        // of the graph.
        MailLoginAdapter_Factory.newInstance(
            mailApplication, CocosCommandProvider(), preferencesInstance, commandFactoryInstance, AuthorizationCodeGrantHandler(),
            configUpdaterInstance, configHandlerInstance, featureManagerInstance, loginWizardConfigBlockInstance,
        )
    }
    /**
     * This is the helper-package wrapper, not the operation-queue package's class of the same name
     * that the draft queue uses.
     */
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

    override fun getAppMessageDispatcher() = appMessageDispatcherInstance

    /**
     * The mail store name always returns the mail queue. Any other name reads
     * draftOperationQueueInstance, building it on first use, and returns it only when its
     * configuration carries that store name, otherwise null; a name that matches neither store
     * still builds the draft queue and returns null.
     */
    override fun getOperationQueue(storeName: String): OperationQueue? =
        if (storeName == MAIL_OPERATION_STORE) mailOperationQueueInstance else draftOperationQueueInstance.takeIf { it.configuration.storeName == storeName }

    override fun getMailRefresherProvider() = mailRefresherProviderInstance

    override fun getMailOperationFactory() = mailOperationFactoryInstance

    override fun getPollController() = pollControllerInstance

    private val messageNotificationBuilderInstance by lazy { MessageNotificationBuilder(mailApplication, preferencesInstance, mailRepositoryInstance) }

    override fun getMessageNotificationBuilder() = messageNotificationBuilderInstance

    override fun getMailLoginAdapter() = mailLoginAdapterInstance

    /**
     * A new downloader on each call, sharing the executor, the command factory and the
     * connectivity wrapper; the quote loader's body download also goes through this getter.
     */
    override fun getMailBodyDownloader() = MailBodyDownloader_Factory.newInstance(
        mailProviderClient, rxCommandExecutorInstance, commandFactoryInstance, connectivityManagerWrapperInstance,
    )

    override fun getConnectivityManagerWrapper() = connectivityManagerWrapperInstance

    override fun getAttachmentProviderClient() = attachmentProviderClientInstance

    /**
     * Only the command factory is injected into LoadMoreMailsCommand.
     */
    override fun inject(command: LoadMoreMailsCommand) =
        LoadMoreMailsCommand_MembersInjector.injectCommandFactory(command, commandFactoryInstance)

    /**
     * Download commands share the tracker, the app monitor proxy and the mail communicator
     * provider.
     */
    override fun inject(command: DownloadBodyRestCommand) = DownloadBodyRestCommand_MembersInjector.injectMembers(
        command, mailApplication, mailProviderClient, mailAppMonProxyInstance, trackerInstance, mailCommunicatorProviderInstance,
    )

    /**
     * A new PushProblemTracker is built for each service injected.
     */
    override fun inject(service: MailFirebaseMessagingService) = MailFirebaseMessagingService_MembersInjector.injectMembers(
        service, preferencesInstance, mailRefresherProviderInstance, folderProviderClient,
        messageNotificationBuilderInstance, PushProblemTracker(mailApplication), mailApplication,
    )

    // mail UI
    private val applicationModule by lazy { MailApplicationModule(mailApplication, this) }
    /**
     * Reading this property creates the adapter and hands it to MailListModule.init, so the mail
     * list module is set up on first use by any path, including the ad loaders and MainFragment
     * injection. Most arguments are wrapped with lazily, which keeps the ones that point back
     * here, such as mailListActionProviderInstance through MailListClickExecutor, from being built
     * while this initializer runs.
     */
    private val mailListModuleAdapterInstance: MailListModuleAdapterImpl by lazy {
        applicationModule.provideMailListModuleAdapter(
            lazyMailDatabase, lazily { inboxAdDatabaseInstance }, lazily { inboxAdsRepositoryInstance }, lazily { draftRepoInstance },
            lazily { outboxRepoInstance }, folderRepositoryInstance, lazily { TrustedDialogRepo() },
            lazily { OneInboxMailListRepo_Factory.newInstance(mailProviderClientInstance, folderProviderClientInstance, mailSyncer, preferencesInstance, Dispatchers.IO, featureManagerInstance) },
            lazily { mailModuleTracker }, folderHelperWrapper, lazily { mailRefresherProvider }, preferencesInstance, lazily { mailSyncer },
            lazily { mailListActionProviderInstance }, DeleteNotUndoableSwipesPreferences(mailApplication), mailComposeStarterInstance,
            connectivityManagerWrapper, featureManagerInstance, mailApplication, swipe2UpsellConfigBlockInstance,
            InboxAdPreferences(mailApplication) { advertisementConfigBlockInstance.getInboxAdListInsertTimeout() }, lazily { IapWrapper() },
            crashManagerInstance, lazily { InboxAdTrackerHelper(trackerInstance) }, persistentCommandEnqueuerInstance, payMailManagerInstance,
            GooglePersonalizedAdsStatusProvider(), inboxAdDbInserterInstance, restUiController, FolderLastVisitDateUpdater(folderDao),
            lazily { RatingTypeConfigBlock() }, lazily { mailPclMessageProviderInstance }, lazily { ActionModeMenuActions() },
            advertisementConfigBlockInstance, AdPlacementProvider(), configHandlerInstance,
        ).also { MailListModule.init(it) }
    }
    /**
     * Crash reporting and the pay-mail manager come from MailApplicationModule, which was built
     * with this component.
     */
    private val crashManagerInstance by lazy { applicationModule.provideCrashReporter(mailApplication, CrashTrackingConfigBlock()) }
    private val payMailManagerInstance by lazy { applicationModule.providePayMailManager(mailApplication, preferencesInstance) }
    private val feedbackDialogConfigBlockInstance by lazy { FeedbackDialogConfigBlock() }
    private val draftRepoInstance: DraftRepo by lazy {
        // Bodies and attachments go to two subdirectories of one draft directory.
        val directory = draftSyncModule.provideDraftDirectory(mailApplication)
        // The draft queue is passed lazily because its operation factory needs draftRepoInstance
        // in turn; wrapping one side avoids re-entering this initializer.
        DraftRepo(
            draftDatabaseInstance, draftSyncModule.provideBodyDirectory(directory), draftSyncModule.provideAttachmentDirectory(directory),
            draftSyncModule.provideTimeProvider(), draftSyncModule.provideDraftSyncModulesAdapter(), lazily { draftOperationQueueInstance },
        )
    }
    private val draftOperationQueueInstance: OperationQueue by lazy {
        // The draft queue checks connectivity through the operation-queue package's own
        // ConnectivityManagerWrapper, a separate class from the helper wrapper.
        draftSyncModule.provideDraftOperationQueue(
            draftSyncModule.provideDraftOperationQueueHandle(
                mailApplication, DraftOperationFactory(lazily { draftRepoInstance }), DraftOperationQueueDependencyHandler(),
                RetryCommandsScheduler(mailApplication), DraftOperationQueueModuleAdapter(),
            ),
            com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper(mailApplication),
        )
    }
    private val outboxRepoInstance by lazy {
        // The send callback looks the account up by id and returns sendMail's isSuccessful.
        // OutboxRepo also gets the shared sent-event dispatcher that the host activity view model
        // factory receives.
        OutboxRepo(mailApplication, { accountId, mail ->
            mailCommunicatorProviderInstance.getMailCommunicator(preferencesInstance.getAccount(accountId)?.uuid).sendMail(mail).isSuccessful
        }, mailSentEventDispatcherInstance)
    }
    private val mailComposeStarterInstance by lazy { MailComposeStarter() }
    private val persistentCommandEnqueuerInstance by lazy {
        // Mail actions become operations created by mailOperationFactoryInstance and stored in
        // mailOperationQueueInstance.
        PersistentCommandEnqueuer(mailDao, folderDao, preferencesInstance, mailOperationQueueInstance, mailOperationFactoryInstance)
    }
    private val mailOperationQueueInstance by lazy {
        // The queue is created with empty adapter and dependency handler objects and with the mail
        // store name. executingConstraint is set to a lambda, so connectivity is read again on
        // each evaluation rather than fixed at creation.
        OperationQueueModule.createInstance(
            mailApplication, object : OperationQueueModuleAdapter {}, mailOperationFactoryInstance, object : DependencyHandler {},
            OperationQueueRetryWorker.Scheduler(mailApplication), OperationQueueConfiguration(MAIL_OPERATION_STORE),
        ).operationQueue.apply { executingConstraint = { connectivityManagerWrapperInstance.isConnectedToInternet } }
    }
    private val mailPclMessageProviderInstance by lazy {
        // The PCL provider comes from MailApplicationModule; shopping list injection shares this
        // message provider.
        MailPclMessageProvider(applicationModule.providePCLProvider(mailApplication), PCLActionExecutor(), preferencesInstance)
    }
    private val mailListActionProviderInstance by lazy {
        // Connectors are keyed by Int. Key 1 lists drafts from draftRepoInstance and opens a
        // tapped draft in compose by its id; key 4 lists the outbox and handles its taps. Deletes
        // in either list are local: drafts are undone through restore, and outbox deletes are
        // undone by adding each removed item back.
        MailListActionProvider_Factory.newInstance(
            MailListClickExecutor(lazily { mailListModuleAdapterInstance }, inboxAdDao),
            MailsGetter(mailListRepositoryInstance),
            MailsServerDeleteActionHandler(persistentCommandEnqueuerInstance, mailDao, folderDao),
            mapOf(
                1 to MailListConnector(
                    DraftsGetter(DraftItemConverter(), draftRepoInstance),
                    { item, activity, _, _, _ -> mailComposeStarterInstance.startDraft(activity, item.id) },
                    LocalMailsDeleteActionHandler(draftRepoInstance::delete, draftRepoInstance::restore),
                ),
                4 to MailListConnector(
                    OutboxGetter(outboxRepoInstance, OutboxItemConverter()), OutboxListItemClickExecutor(mailApplication),
                    LocalMailsDeleteActionHandler(outboxRepoInstance::remove) { it.forEach(outboxRepoInstance::add) },
                ),
            ),
            mailRepositoryInstance, folderRepositoryInstance, crashManagerInstance,
        )
    }
    /**
     * Built eagerly with the component and returned to both MainFragment injection and
     * getNewsletterWebHandshakeStatus, so both see the same status.
     */
    private val newsletterWebHandshakeStatusInstance = NewsletterWebHandshakeStatus()
    private val mailSentEventDispatcherInstance by lazy { MailSentEventDispatcher() }
    /**
     * The lock screen is read from hostApi each time the manager invokes the lambda.
     */
    private val pinLockManagerInstance by lazy { PinLockManager { hostApi.lockScreen } }

    private fun <T : Any> lazily(init: () -> T): dagger.Lazy<T> {
        // init runs once, on the first get(), and every later get() returns the same value. Each
        // lazily call has its own cache, so calling it twice with the same init yields two
        // objects; shared objects therefore go through the ...Instance properties inside init.
        val value by lazy(init)
        return dagger.Lazy { value }
    }

    /** The mail module as the host carries it: created, then set up with the host's API. */
    private fun mailModuleAdapter() = ModulesAdapter(
        MailModule().also { it.onCreate(mailApplication, hostApi, true) },
        ModuleType.MAIL,
        com.meltarix.portal.mail.R.string.mail_tab_title,
        com.meltarix.portal.mail.R.drawable.ic_mail_navigationdrawer_folder_inbox,
    )

    /**
     * The Providers are read at injection time; the wizard step factory returns
     * FeatureWizardStep.mailSteps for the uuid of the account it is given.
     */
    override fun inject(mailModule: MailModule) = MailModule_MembersInjector.create(
        Provider { MailLoginWizardStepFactory { account, callback -> FeatureWizardStep.mailSteps(mailApplication, account.uuid, callback) } },
        Provider { IAPConfigurationProvider() },
        Provider { mailApplication },
    ).injectMembers(mailModule)

    /**
     * Each Provider is read during injection, so MainFragment gets a new view model factory on
     * every injection, while every other field is a shared instance.
     */
    override fun inject(mainFragment: MainFragment) = MainFragment_MembersInjector.create(
        Provider { mailModuleTracker },
        Provider { MailIntentResolver() },
        Provider {
            MainFragmentViewModelFactory(
                mailApplication, preferencesInstance, folderHelperWrapper, mailModuleTracker, featureManagerInstance,
                feedbackDialogConfigBlockInstance, folderRepositoryInstance,
            )
        },
        Provider { preferencesInstance },
        Provider { mailListModuleAdapterInstance },
        Provider { featureManagerInstance },
        Provider { folderRepositoryInstance },
        Provider { newsletterWebHandshakeStatusInstance },
    ).injectMembers(mainFragment)

    /**
     * The drawer shares the pin lock manager with settings and the pay-mail manager with the mail
     * list.
     */
    override fun inject(navigationDrawerFragment: NavigationDrawerFragment) = NavigationDrawerFragment_MembersInjector.create(
        Provider { mailModuleTracker },
        Provider { pinLockManagerInstance },
        Provider { featureManagerInstance },
        Provider { payMailManagerInstance },
        Provider { preferencesInstance },
    ).injectMembers(navigationDrawerFragment)

    /**
     * Action mode actions share the persistent enqueuer and the action provider that the mail list
     * uses.
     */
    override fun inject(actionModeMenuActions: ActionModeMenuActions) = ActionModeMenuActions_MembersInjector.create(
        Provider { mailApplication },
        Provider { persistentCommandEnqueuerInstance },
        Provider { mailComposeStarterInstance },
        Provider { mailListActionProviderInstance },
        Provider { preferencesInstance },
        Provider { mailModuleTracker },
    ).injectMembers(actionModeMenuActions)

    override fun inject(settingsActivity: SettingsActivity) {
        // When settings removes an account, removeAccount below runs with that account's uuid.
        settingsActivity.settingsViewModelFactory = SettingsViewModelFactory(preferencesInstance, trackerInstance) { removeAccount(it) }
        settingsActivity.tracker = trackerInstance
        settingsActivity.pinLockManager = pinLockManagerInstance
        // A new snackbar helper for each injection.
        settingsActivity.inAppUpdateSnackbarHelper = InAppUpdateSnackbarHelper()
    }

    override fun inject(shoppingListFragment: ShoppingListFragment) {
        shoppingListFragment.mailModuleTracker = mailModuleTracker
        // The view model factory and the repository are new for each injection but wrap the shared
        // trackAndTraceAdapterInstance.
        shoppingListFragment.shoppingListViewModelFactory = ShoppingListViewModelFactory(
            mailPclMessageProviderInstance, TrackAndTraceRepository(trackAndTraceAdapterInstance, preferencesInstance, mailDao), trackAndTraceAdapterInstance,
        )
        shoppingListFragment.mailPclMessageProvider = mailPclMessageProviderInstance
        shoppingListFragment.mailRefresherProvider = mailRefresherProvider
        // OrderConverter gets a new ConversionHelper, so the date and time formats are read at
        // injection time.
        shoppingListFragment.orderConverter = OrderConverter(ConversionHelper(mailApplication))
        shoppingListFragment.attachmentsPreviewMailListPreferences = AttachmentsPreviewMailListPreferences(mailApplication)
        shoppingListFragment.contactBadgeHelper = ContactBadgeHelper(mailApplication.resources)
        shoppingListFragment.mailTimeFormatter = MailTimeFormatter(mailApplication)
        shoppingListFragment.featureManager = featureManagerInstance
    }

    override fun getMailListModuleAdapter() = mailListModuleAdapterInstance

    /**
     * A new factory per call. Its mail quota helper, and that helper's preferences, notification
     * builder and entry point checker, are new as well, and Dispatchers.IO is passed in for the
     * helper to use.
     */
    override fun getHostActivityViewModelFactory() = HostActivityViewModelFactory_Factory.newInstance(
        smartInboxPermissionStoreInstance,
        attentionMessageSharedPreferencesInstance,
        featureManagerInstance,
        mailSentEventDispatcherInstance,
        mailApplication,
        MailQuotaHelper(
            MailQuotaUpsellPreferences(mailApplication), MailQuotaNotificationBuilder(mailApplication), Dispatchers.IO,
            IapEntryPointChecker(), trackerInstance,
        ),
        lazily { preferencesInstance },
    )

    /**
     * A new adapter per call, built over shared repositories and shared search and tracking
     * objects.
     */
    override fun getNewsletterWebViewModuleAdapter() = NewsletterWebViewAdapterImpl(
        mailComposeStarterInstance, preferencesInstance, mailCommunicatorProviderInstance, mailRepositoryInstance,
        searchRepoInstance, crashManagerInstance, trackingModulePluginInstance, payMailManagerInstance,
    )

    override fun getNewsletterWebHandshakeStatus() = newsletterWebHandshakeStatusInstance

    // newsletter view, smart-view headers, orders tab, reply and forward helpers
    private val searchRepoInstance by lazy { SearchRepo(preferencesInstance, folderDao, mailDao, mailSyncer) }
    /**
     * The track-and-trace adapter backs getTrackAndTraceModuleAdapter and the shopping list
     * repository.
     */
    private val trackAndTraceAdapterInstance by lazy {
        TrackAndTraceAdapter(
            mailCommunicatorProviderInstance, folderHelperWrapper, searchRepoInstance, preferencesInstance, persistentCommandEnqueuerInstance,
            textBodyDownloaderInstance,
        )
    }

    override fun getTrackAndTraceModuleAdapter(): TrackAndTraceModuleAdapter = trackAndTraceAdapterInstance

    override fun inject(fragment: SmartInboxHeaderFragment) {
        // Header fragments get a new view model factory, origin tracker and view counter on each
        // injection.
        fragment.viewModelFactory = SmartInboxHeaderViewModelFactory(preferencesInstance, featureManagerInstance)
        fragment.newsletterOriginTracker = NewsletterTracker.OriginTracker(mailApplication)
        fragment.tracker = mailModuleTracker
        fragment.counter = SmartInboxViewCounter(mailApplication)
    }

    override fun inject(fragment: NewsletterSmartViewFragment) {
        fragment.featureManager = featureManagerInstance
    }

    override fun inject(fragment: NewsletterTeaserSmartViewFragment) {
        fragment.preferences = preferencesInstance
    }

    /**
     * A new loader per call, reading quoted mails and their bodies from mailDatabaseInstance.
     */
    override fun getQuoteMailLoader() = QuoteMailLoader(
        mailDatabaseInstance, WebUrlPattern(), StringProvider(mailApplication), DateTimeFormatter(mailApplication),
        MailBodyLoader(mailDatabaseInstance, object : ComposeModule.ComposeModulePlugin {
            // Adapts the callback download to an Observable: success emits the result once and
            // completes, and failure goes to onError. Each subscription starts its own download
            // through a new downloader.
            override fun downloadBody(mailId: Long): Observable<Boolean> =
                Observable.create { emitter ->
                    getMailBodyDownloader().download(mailId, { emitter.onNext(it); emitter.onComplete() }, emitter::onError)
                }
        }),
    )

    override fun getMailSentEventDispatcher() = mailSentEventDispatcherInstance

    override fun getDraftRepo() = draftRepoInstance

    override fun getOutboxRepo() = outboxRepoInstance

    // mail view, action mode, folder dialog, attachment preview
    override fun getPinLockManager() = pinLockManagerInstance

    override fun getPersistentCommandEnqueuer() = persistentCommandEnqueuerInstance

    /**
     * Shared by the inbox-ad converter factory and mail view injection; building it builds
     * mailListModuleAdapterInstance.
     */
    private val googleInboxAdLoaderNew by lazy { GoogleInboxAdLoaderNew(mailApplication, mailListModuleAdapterInstance) }

    override fun inject(mailViewActivity: MailViewActivity) {
        // Both mail view loaders are built over the same mail list adapter and its tracker; the
        // Criteo loader also gets the inbox-ad database and Dispatchers.IO.
        val adapter = mailListModuleAdapterInstance
        MailViewActivity_MembersInjector.injectProgrammaticInboxAdLoaderWrapper(
            mailViewActivity,
            ProgrammaticInboxAdLoaderWrapper_Factory.newInstance(
                adapter,
                CriteoInboxAdLoader_Factory.newInstance(
                    adapter, MailListTimeProvider(), adapter.provideTracker(), inboxAdDatabaseInstance, mailApplication, Dispatchers.IO,
                ),
                googleInboxAdLoaderNew,
            ),
        )
        // The plain Google loader wraps the same googleInboxAdLoaderNew as the programmatic
        // wrapper above.
        MailViewActivity_MembersInjector.injectGoogleInboxAdLoader(mailViewActivity, GoogleInboxAdLoader(googleInboxAdLoaderNew))
    }

    /**
     * Only the folder repository is injected into the rename fragment.
     */
    override fun inject(editFolderNameFragment: EditFolderNameFragment) =
        EditFolderNameFragment_MembersInjector.injectFolderRepository(editFolderNameFragment, folderRepositoryInstance)

    // smart inbox, consent layer, workers and post-login wizard
    private val smartInboxPermissionStoreInstance by lazy { SmartInboxPermissionStore(mailApplication) }
    private val timeTrackerInstance by lazy { TimeTracker(timeProviderInstance) }
    private val permissionPlayOutConfigBlockInstance by lazy { PermissionPlayOutConfigBlock(configPreferences) }
    private val permissionPlayOutHelperInstance by lazy {
        // Built with the objects themselves, not Providers; the config block and the time tracker
        // are also handed to the play-out dialog injection.
        PermissionPlayOutHelper_Factory.newInstance(
            mailApplication, featureManagerInstance, mailCommunicatorProviderInstance, permissionPlayOutConfigBlockInstance,
            trackerInstance, mailAppMonProxyInstance, timeProviderInstance, connectivityManagerWrapperInstance, timeTrackerInstance,
            PermissionPlayoutTrackFreeHelper(),
        )
    }
    /**
     * Consent updates go through the mail communicator provider; TracoUpdateWorker injection
     * receives this same updater.
     */
    private val tracoConsentUpdaterInstance by lazy { TracoConsentUpdater(mailApplication, preferencesInstance, mailCommunicatorProviderInstance) }

    override fun getSmartInboxPermissionStore() = smartInboxPermissionStoreInstance

    /** Removes the account with its data: mails, their attachments and bodies, folders, sign-in tokens and settings. */
    private fun removeAccount(accountUuid: String) {
        // An unknown uuid returns before anything is deleted.
        val account = preferencesInstance.getAccount(accountUuid) ?: return
        // Mails are deleted first and their ids returned; attachments are then deleted in batches
        // of at most 500 ids, so 1,234 deleted mails make three calls with 500, 500 and 234 ids.
        mailDao.deleteMailsForAccountAndGetDeletedIds(accountUuid).chunked(500).forEach { attachmentDao.deleteAttachmentsByMailIds(it) }
        folderDao.deleteByAccountUuid(accountUuid)
        // Stored bodies live under bodies/<uuid> in the app's files directory; deleteRecursively
        // completes without error when that directory does not exist.
        java.io.File(mailApplication.filesDir, "bodies/$accountUuid").deleteRecursively()
        tokenAuthenticatorProviderInstance.removeTokens(accountUuid)
        // The account leaves preferences only after its data and tokens are gone, and the poll is
        // rescheduled after that.
        preferencesInstance.deleteAccount(account)
        pollControllerInstance.reschedulePoll()
    }

    override fun getPermissionPlayOutHelper() = permissionPlayOutHelperInstance

    override fun getTracoConsentUpdater() = tracoConsentUpdaterInstance

    override fun getCrashManager() = crashManagerInstance

    /**
     * A new AccountCapabilities over preferences is built for each injection.
     */
    override fun inject(fragment: PermissionPlayOutDialogFragment) = PermissionPlayOutDialogFragment_MembersInjector.create(
        Provider { trackerInstance },
        Provider { permissionPlayOutHelperInstance },
        Provider { timeTrackerInstance },
        Provider { permissionPlayOutConfigBlockInstance },
        Provider { AccountCapabilities(preferencesInstance) },
    ).injectMembers(fragment)

    override fun inject(worker: SmartInboxPermissionsReloadWorker) {
        // Workers receive their fields by direct assignment.
        worker.smartInboxPermissionStore = smartInboxPermissionStoreInstance
        worker.preferences = preferencesInstance
    }

    override fun inject(worker: TracoUpdateWorker) {
        worker.preferences = preferencesInstance
        worker.featureManager = featureManagerInstance
        worker.tracoConsentUpdater = tracoConsentUpdaterInstance
    }

    private val loginWizardHelperInstance by lazy {
        // The wizard helper shares the login adapter and the time provider with the rest of the
        // graph.
        LoginWizardHelper(mailApplication, LoginWizardStorage(mailApplication), mailLoginAdapterInstance, timeProviderInstance)
    }

    override fun getLoginWizardHelper() = loginWizardHelperInstance

    override fun inject(activity: LoginWizardActivity) {
        activity.tracker = trackerInstance
        // A new view model factory for each injection, sharing the tracker, the login adapter and
        // the wizard helper.
        activity.loginWizardViewModelFactory = LoginWizardViewModelFactory(
            mailApplication, trackerInstance, mailLoginAdapterInstance,
            loginWizardHelperInstance,
            Dispatchers.IO,
        )
    }
}

/** The store of the mail module's operation queue. */
private const val MAIL_OPERATION_STORE = "mail_operation_store"

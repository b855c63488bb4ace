/*
 * Supplies the app-wide objects that the dependency graph asks for, implementing
 * ApplicationModuleInterface on top of the running MailApplication and an ApplicationComponent.
 * Each method does one of three things: it hands back the application itself, returns a value the
 * component already holds, or builds a fresh instance from the dependencies passed in. Methods
 * that return component values do not read their parameters, which only make the graph supply
 * those dependencies before the call. One PCLProvider is built lazily and shared by
 * providePCLProvider and providePclHandler.
 */
package com.meltarix.portal.injection.modules

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.MailApplication
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.AdPlacementProvider
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter
import com.meltarix.portal.ads.inboxad.InboxAdPreferences
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.util.TimeHelper
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.consents.GooglePersonalizedAdsStatusProvider
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.database.migration.LocalStateFolderMigrator
import com.meltarix.portal.database.providers.clients.AccountProviderClient
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.providers.clients.VirtualFolderQueryProvider
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.featuretoggle.features.FeatureProvider
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.helper.refresh.MailRefresherProvider
import com.meltarix.portal.iap.IapWrapper
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.manager.RatingTypeConfigBlock
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import com.meltarix.portal.notifications.launcher.LauncherBadge
import com.meltarix.portal.oneinbox.FolderLastVisitDateUpdater
import com.meltarix.portal.pcl.MailPclMessageProvider
import com.meltarix.portal.pcl.PclHandler
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.tracking.InboxAdTrackerHelper
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock
import com.meltarix.portal.ui.appwidget.config.data.AppWidgetDatabase
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences
import com.meltarix.portal.ui.maillist.MailComposeStarter
import com.meltarix.portal.ui.maillist.MailListActionProvider
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl_Factory
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock
import dagger.Lazy
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Both constructor values are kept for the module's lifetime and back most of the providers below.
 */
class MailApplicationModule(
    private val application: MailApplication,
    private val component: ApplicationComponent,
) : ApplicationModuleInterface {
    /**
     * Built on first access from the stored application, not from the Context passed to
     * providePCLProvider. The Kotlin lazy default mode is synchronized, so concurrent first reads
     * still produce one instance.
     */
    private val pclProvider by lazy { PCLProvider(application) }

    /**
     * The same MailApplication object is returned as Application, Context and MailApplication, so
     * all three bindings refer to one instance.
     */
    override fun provideApplication(): Application = application

    override fun provideApplicationContext(): Context = application

    override fun provideMailApplication(): MailApplication = application

    override fun provideIsInstrumentationTest() = false

    /**
     * Each call builds a new cached pool, which creates threads on demand and reuses idle ones.
     * How many pools exist depends on how often the graph calls this method.
     */
    override fun provideExecutorService(): ExecutorService = Executors.newCachedThreadPool()

    /**
     * Reads the metrics from the Context the graph passes in, not from the stored application, so
     * they follow that Context's resources.
     */
    override fun provideDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /**
     * A new RxCommandExecutor per call.
     */
    override fun provideCommandExecutor() = RxCommandExecutor()

    /**
     * Background coroutine work goes to Dispatchers.IO, the shared pool meant for blocking I/O.
     */
    override fun provideBackgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO

    /**
     * Returns the component's preferences property; the application argument is not read.
     */
    override fun providePreferences(application: MailApplication) = component.preferences

    override fun provideTokenAuthenticatorProvider(): TokenAuthenticatorProvider = component.tokenAuthenticatorProvider

    /**
     * A new CrashManager per call, built from the application and its crash-tracking config block.
     */
    override fun provideCrashReporter(mailApplication: MailApplication, crashTrackingConfigBlock: CrashTrackingConfigBlock) =
        CrashManager(mailApplication, crashTrackingConfigBlock)

    override fun provideLauncherBadge(context: Context, mailProviderClient: MailProviderClient, preferences: Preferences) =
        LauncherBadge(context, mailProviderClient, preferences)

    /**
     * Builds the mail-list module adapter through its factory's newInstance. The arguments are
     * positional, so their order must match the factory's parameter order exactly, and a new
     * dependency has to be added to both lists at the same position. Many dependencies arrive as
     * dagger Lazy, which defers creating them until the adapter first calls get(). mailSyncer,
     * mailListActionProvider, iapWrapper, inboxAdTrackerHelper, ratingTypeConfigBlock and
     * actionModeMenuActions are Lazy too, although their names lack the suffix.
     */
    override fun provideMailListModuleAdapter(
        mailDatabaseLazy: Lazy<MailDatabase>,
        inboxAdRoomDatabaseLazy: Lazy<InboxAdRoomDatabase>,
        inboxAdsRepositoryLazy: Lazy<InboxAdsRepository>,
        draftRepoLazy: Lazy<DraftRepo>,
        outboxRepoLazy: Lazy<OutboxRepo>,
        folderRepository: FolderRepository,
        trustedDialogRepoLazy: Lazy<TrustedDialogRepo>,
        oneInboxMailListRepoLazy: Lazy<OneInboxMailListRepo>,
        mailModuleTrackerLazy: Lazy<MailModuleTracker>,
        folderHelperWrapper: FolderHelperWrapper,
        mailRefresherLazy: Lazy<MailRefresherProvider>,
        preferences: Preferences,
        mailSyncer: Lazy<MailSyncer>,
        mailListActionProvider: Lazy<MailListActionProvider>,
        deleteNotUndoableSwipesPreferences: DeleteNotUndoableSwipesPreferences,
        mailComposeStarter: MailComposeStarter,
        connectivityManagerWrapper: ConnectivityManagerWrapper,
        featureManager: FeatureManager,
        context: Context,
        swipe2UpsellConfigBlock: Swipe2UpsellConfigBlock,
        inboxAdPreferences: InboxAdPreferences,
        iapWrapper: Lazy<IapWrapper>,
        crashManager: CrashManager,
        inboxAdTrackerHelper: Lazy<InboxAdTrackerHelper>,
        persistentCommandEnqueuer: PersistentCommandEnqueuer,
        payMailManager: PayMailManager,
        googlePersonalizedAdsStatusProvider: GooglePersonalizedAdsStatusProvider,
        inboxAdDbInserter: InboxAdDbInserter,
        restUiController: RestUiController,
        folderLastVisitDateUpdater: FolderLastVisitDateUpdater,
        ratingTypeConfigBlock: Lazy<RatingTypeConfigBlock>,
        mailPclMessageProviderLazy: Lazy<MailPclMessageProvider>,
        actionModeMenuActions: Lazy<ActionModeMenuActions>,
        advertisementConfigBlock: AdvertisementConfigBlock,
        adPlacementProvider: AdPlacementProvider,
        configHandler: ConfigHandler,
    ): MailListModuleAdapterImpl = MailListModuleAdapterImpl_Factory.newInstance(
        mailDatabaseLazy, inboxAdRoomDatabaseLazy, inboxAdsRepositoryLazy, draftRepoLazy, outboxRepoLazy,
        folderRepository, trustedDialogRepoLazy, oneInboxMailListRepoLazy, mailModuleTrackerLazy, folderHelperWrapper,
        mailRefresherLazy, preferences, mailSyncer, mailListActionProvider, deleteNotUndoableSwipesPreferences,
        mailComposeStarter, connectivityManagerWrapper, featureManager, context, swipe2UpsellConfigBlock,
        inboxAdPreferences, iapWrapper, crashManager, inboxAdTrackerHelper, persistentCommandEnqueuer, payMailManager,
        googlePersonalizedAdsStatusProvider, inboxAdDbInserter, restUiController, folderLastVisitDateUpdater,
        ratingTypeConfigBlock, mailPclMessageProviderLazy, actionModeMenuActions, advertisementConfigBlock,
        adPlacementProvider, configHandler,
    )

    override fun provideFeatureManager(featureProvider: FeatureProvider) = FeatureManager(featureProvider)

    /**
     * Each call returns a new migrator over the application, preferences, folder repository and
     * app-widget database it is given.
     */
    override fun provideMigrator(
        application: MailApplication,
        preferences: Preferences,
        repo: FolderRepository,
        database: AppWidgetDatabase,
    ) = LocalStateFolderMigrator(application, preferences, repo, database)

    /**
     * Ignores the Context argument and returns the shared lazy provider. It is created on the
     * first read, whether that read comes from this method or from the handler's block.
     */
    override fun providePCLProvider(context: Context): PCLProvider = pclProvider

    override fun providePayMailManager(context: Context, preferences: Preferences) = PayMailManager(context, preferences)

    /**
     * Hands the handler a block rather than the provider itself, so the lazy PCLProvider is built
     * only when that block or providePCLProvider first reads it, and both see the same instance.
     */
    override fun providePclHandler() = PclHandler { pclProvider }

    override fun provideTimeHelper() = TimeHelper()

    /**
     * Both parameters are unread and the client comes from the component. The mail and attachment
     * clients, both repositories and the databases below follow the same pattern.
     */
    override fun provideFolderProviderClient(context: Context, folderRepository: FolderRepository): FolderProviderClient =
        component.folderProviderClient

    override fun provideMailProviderClient(
        context: Context,
        virtualFolderQueryProvider: VirtualFolderQueryProvider,
        attachmentProviderClient: AttachmentProviderClient,
    ): MailProviderClient = component.mailProviderClient

    /**
     * Unlike the other provider clients, this one is built here from the Context rather than taken
     * from the component.
     */
    override fun provideAccountProviderClient(context: Context) = AccountProviderClient(context)

    override fun provideAttachmentProviderClient(context: Context): AttachmentProviderClient = component.attachmentProviderClient

    /**
     * roomMailDatabase stays an unread Lazy, so asking for the folder repository does not create
     * the mail database in this call.
     */
    override fun provideFolderRepository(context: Context, roomMailDatabase: Lazy<MailDatabase>): FolderRepository =
        component.folderRepository

    override fun provideMailRepository(
        context: Context,
        lazyRoomMailDatabase: Lazy<MailDatabase>,
        mailProviderClient: MailProviderClient,
    ): MailRepository = component.mailRepository

    /**
     * The Room mail database, the inbox ad DAO and the inbox ad database are all read from the
     * component, so this module never constructs a database itself.
     */
    override fun provideRoomMailDatabase(): MailDatabase = component.mailDatabase

    override fun provideInboxAdDao() = component.inboxAdDao

    override fun provideInboxAdRoomDatabase(): InboxAdRoomDatabase = component.inboxAdRoomDatabase
}

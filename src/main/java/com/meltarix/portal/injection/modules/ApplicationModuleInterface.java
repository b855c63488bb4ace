/*
 * Declares the provider methods that build and hand out the application's shared objects: the
 * application and its context, threading helpers, preferences, content-provider clients, Room
 * databases, repositories and the mail list adapter. The parameters name what each product needs,
 * so the signatures form a dependency graph. Contexts and databases feed the provider clients and
 * repositories, which in turn feed higher-level objects such as the launcher badge, the migrator
 * and the mail list adapter. A parameter typed dagger.Lazy lets an implementation defer building
 * that object until its first get(), after which the same instance is returned.
 */
package com.meltarix.portal.injection.modules;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.meltarix.android.pcl.persistance.PCLProvider;
import com.meltarix.portal.IsInstrumentationTest;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdPreferences;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.InboxAdDao;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.lib.util.TimeHelper;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo;
import com.meltarix.portal.consents.GooglePersonalizedAdsStatusProvider;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.migration.LocalStateFolderMigrator;
import com.meltarix.portal.database.providers.clients.AccountProviderClient;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.providers.clients.VirtualFolderQueryProvider;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.featuretoggle.features.FeatureProvider;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.iap.IapWrapper;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.RatingTypeConfigBlock;
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider;
import com.meltarix.portal.notifications.launcher.LauncherBadge;
import com.meltarix.portal.oneinbox.FolderLastVisitDateUpdater;
import com.meltarix.portal.pcl.MailPclMessageProvider;
import com.meltarix.portal.pcl.PclHandler;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.InboxAdTrackerHelper;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.trackingcrashes.CrashTrackingConfigBlock;
import com.meltarix.portal.ui.appwidget.config.data.AppWidgetDatabase;
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.maillist.MailListActionProvider;
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo;
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock;

import dagger.Lazy;

import java.util.concurrent.ExecutorService;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * No method has a default body, so a method added here must also be added to each implementing
 * module.
 */
public interface ApplicationModuleInterface {
    /**
     * Application, Context and MailApplication come from three separate providers, so a requester
     * can ask for exactly the type it needs.
     */
    Application provideApplication();

    Context provideApplicationContext();

    MailApplication provideMailApplication();

    @IsInstrumentationTest
    boolean provideIsInstrumentationTest();

    /**
     * The pool size and shutdown of this executor are left to the implementation.
     */
    ExecutorService provideExecutorService();

    /**
     * The Context arrives as a parameter, so the Context binding must be resolvable before display
     * metrics can be built.
     */
    DisplayMetrics provideDisplayMetrics(Context context);

    /**
     * Two background mechanisms are offered: an Rx-based command executor here and a coroutine
     * dispatcher below.
     */
    RxCommandExecutor provideCommandExecutor();

    CoroutineDispatcher provideBackgroundDispatcher();

    /**
     * Preferences is built from MailApplication rather than a plain Context. It is an input to the
     * launcher badge, the mail list adapter, the migrator and PayMailManager, so it must resolve
     * before any of them.
     */
    Preferences providePreferences(MailApplication application);

    TokenAuthenticatorProvider provideTokenAuthenticatorProvider();

    /**
     * CrashManager needs a CrashTrackingConfigBlock and is itself passed eagerly into
     * provideMailListModuleAdapter.
     */
    CrashManager provideCrashReporter(MailApplication mailApplication, CrashTrackingConfigBlock crashTrackingConfigBlock);

    /**
     * MailProviderClient's own provider needs VirtualFolderQueryProvider and
     * AttachmentProviderClient, so building a badge pulls in that whole client chain.
     */
    LauncherBadge provideLauncherBadge(
            Context context, MailProviderClient mailProviderClient,
            Preferences preferences);

    /**
     * This method mixes eager and Lazy parameters. Plain ones such as FolderRepository,
     * Preferences, CrashManager and ConfigHandler must already exist when the adapter is made.
     * Lazy ones such as the databases, repositories, trackers and MailSyncer are built only when
     * get() is first called on them. Switching a parameter between the two forms changes when that
     * object is created, and any implementation must keep the same parameter list to override this
     * method.
     */
    MailListModuleAdapter provideMailListModuleAdapter(
            Lazy<MailDatabase> mailDatabaseLazy,
            Lazy<InboxAdRoomDatabase> inboxAdRoomDatabaseLazy,
            Lazy<InboxAdsRepository> inboxAdsRepositoryLazy,
            Lazy<DraftRepo> draftRepoLazy,
            Lazy<OutboxRepo> outboxRepoLazy,
            FolderRepository folderRepository,
            Lazy<TrustedDialogRepo> trustedDialogRepoLazy,
            Lazy<OneInboxMailListRepo> oneInboxMailListRepoLazy,
            Lazy<MailModuleTracker> mailModuleTrackerLazy,
            FolderHelperWrapper folderHelperWrapper,
            Lazy<MailRefresherProvider> mailRefresherLazy,
            Preferences preferences,
            Lazy<MailSyncer> mailSyncer,
            Lazy<MailListActionProvider> mailListActionProvider,
            DeleteNotUndoableSwipesPreferences deleteNotUndoableSwipesPreferences,
            MailComposeStarter mailComposeStarter,
            ConnectivityManagerWrapper connectivityManagerWrapper,
            FeatureManager featureManager,
            Context context,
            Swipe2UpsellConfigBlock swipe2UpsellConfigBlock,
            InboxAdPreferences inboxAdPreferences,
            Lazy<IapWrapper> iapWrapper,
            CrashManager crashManager,
            Lazy<InboxAdTrackerHelper> inboxAdTrackerHelper,
            PersistentCommandEnqueuer persistentCommandEnqueuer,
            PayMailManager payMailManager,
            GooglePersonalizedAdsStatusProvider googlePersonalizedAdsStatusProvider,
            InboxAdDbInserter inboxAdDbInserter,
            RestUiController restUiController,
            FolderLastVisitDateUpdater folderLastVisitDateUpdater,
            Lazy<RatingTypeConfigBlock> ratingTypeConfigBlock,
            Lazy<MailPclMessageProvider> mailPclMessageProviderLazy,
            Lazy<ActionModeMenuActions> actionModeMenuActions,
            AdvertisementConfigBlock advertisementConfigBlock,
            AdPlacementProvider adPlacementProvider,
            ConfigHandler configHandler
    );

    /**
     * FeatureManager is derived from a FeatureProvider and is an eager input of the mail list
     * adapter.
     */
    FeatureManager provideFeatureManager(FeatureProvider featureProvider);

    /**
     * The migrator needs the folder repository and the AppWidgetDatabase, so both must be
     * buildable before the migrator is.
     */
    LocalStateFolderMigrator provideMigrator(MailApplication application, Preferences preferences, FolderRepository repo,
            AppWidgetDatabase database);

    /**
     * This provider needs a Context, while PclHandler below takes no parameters.
     */
    PCLProvider providePCLProvider(Context context);

    PayMailManager providePayMailManager(Context context, Preferences preferences);

    PclHandler providePclHandler();

    TimeHelper provideTimeHelper();

    /**
     * The folder client builds on FolderRepository, which in turn takes a Lazy MailDatabase.
     */
    FolderProviderClient provideFolderProviderClient(Context context, FolderRepository folderRepository);

    /**
     * AttachmentProviderClient is provided on its own and is also a parameter here, so the mail
     * client depends on the attachment client.
     */
    MailProviderClient provideMailProviderClient(Context context,
            VirtualFolderQueryProvider virtualFolderQueryProvider, AttachmentProviderClient attachmentProviderClient);

    AccountProviderClient provideAccountProviderClient(Context context);

    AttachmentProviderClient provideAttachmentProviderClient(Context context);

    /**
     * The database is passed as Lazy, so creating the repository does not by itself create
     * MailDatabase; the first get() on it does.
     */
    FolderRepository provideFolderRepository(Context context, Lazy<MailDatabase> roomMailDatabase);

    /**
     * The database is taken lazily but MailProviderClient eagerly, so building this repository
     * builds the client chain at once.
     */
    MailRepository provideMailRepository(Context context, Lazy<MailDatabase> lazyRoomMailDatabase, MailProviderClient mailProviderClient);

    /**
     * The two Room databases and InboxAdDao take no parameters, so whatever they need must come
     * from the implementing module itself.
     */
    MailDatabase provideRoomMailDatabase();

    InboxAdDao provideInboxAdDao();

    InboxAdRoomDatabase provideInboxAdRoomDatabase();
}

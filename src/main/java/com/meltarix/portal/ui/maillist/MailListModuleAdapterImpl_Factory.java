/*
 * Builds MailListModuleAdapterImpl for Dagger from thirty-six dependency providers kept in final
 * fields. On each get(), sixteen of them are wrapped with DoubleCheck.lazy, so those dependencies
 * are created only when the adapter first reads them and are then reused. The other twenty are
 * resolved at once and passed as plain instances. Both kinds go through newInstance, which
 * forwards them by position to the MailListModuleAdapterImpl constructor. One input is a
 * Provider<MailListActionProvider>, the type assembled by the other factory in this package.
 */
package com.meltarix.portal.ui.maillist;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.AdPlacementProvider;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdPreferences;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo;
import com.meltarix.portal.consents.GooglePersonalizedAdsStatusProvider;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.iap.IapWrapper;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.manager.RatingTypeConfigBlock;
import com.meltarix.portal.oneinbox.FolderLastVisitDateUpdater;
import com.meltarix.portal.pcl.MailPclMessageProvider;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.InboxAdTrackerHelper;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences;
import com.meltarix.portal.ui.maillist.oneinbox.OneInboxMailListRepo;
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions;
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Being a Dagger Factory, an instance can stand in wherever a Provider<MailListModuleAdapterImpl>
 * is wanted. Apart from its final provider fields it keeps no state between get() calls.
 */
public final class MailListModuleAdapterImpl_Factory implements Factory<MailListModuleAdapterImpl> {
  /**
   * Reached only through DoubleCheck.lazy in get(). This provider is not asked for a MailDatabase
   * until the adapter first calls get() on its Lazy<MailDatabase>, and never if the adapter never
   * does.
   */
  private final Provider<MailDatabase> mailDatabaseProvider;

  private final Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider;

  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<DraftRepo> draftRepoProvider;

  private final Provider<OutboxRepo> outboxRepoProvider;

  /**
   * Unlike the lazily wrapped repositories listed before and after it, this one is resolved
   * eagerly in get(), so a FolderRepository instance exists before the adapter's constructor runs.
   * It reaches the adapter under the parameter name folderRepo.
   */
  private final Provider<FolderRepository> folderRepoProvider;

  private final Provider<TrustedDialogRepo> trustedDialogRepoProvider;

  private final Provider<OneInboxMailListRepo> oneInboxMailListRepoProvider;

  private final Provider<MailModuleTracker> trackerProvider;

  private final Provider<FolderHelperWrapper> folderHelperWrapperProvider;

  /**
   * The field is named after the type it supplies: it yields MailRefresherProvider objects. It
   * reaches the adapter as a Lazy<MailRefresherProvider> under the same name, so it is a provider
   * of that type, not a second layer of Provider.
   */
  private final Provider<MailRefresherProvider> mailRefresherProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailSyncer> mailSyncerProvider;

  /**
   * get() wraps this lazily. If the binding is backed by MailListActionProvider_Factory, the click
   * executor, mail getter, delete handler, connector map, repositories and crash manager that it
   * needs are only resolved when the adapter first reads the action provider.
   */
  private final Provider<MailListActionProvider> mailListActionProvider;

  private final Provider<DeleteNotUndoableSwipesPreferences>
      deleteNotUndoableSwipesPreferencesProvider;

  private final Provider<MailComposeStarter> mailComposeStarterProvider;

  private final Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  /**
   * Resolved eagerly on every get(). Which Context is supplied depends on the binding behind this
   * provider, not on this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider;

  private final Provider<InboxAdPreferences> inboxAdPreferencesProvider;

  /**
   * Named differently from its type IapWrapper. The adapter receives it as Lazy<IapWrapper> under
   * the parameter name inAppPurchaseApi.
   */
  private final Provider<IapWrapper> inAppPurchaseApiProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<InboxAdTrackerHelper> inboxAdTrackerHelperProvider;

  private final Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

  private final Provider<PayMailManager> payMailManagerProvider;

  /**
   * As with mailPclMessageProvider and adPlacementProvider, the field name is the camel-cased type
   * name, so despite the suffix its get() returns a GooglePersonalizedAdsStatusProvider, not
   * another Provider. This one is resolved eagerly.
   */
  private final Provider<GooglePersonalizedAdsStatusProvider> googlePersonalizedAdsStatusProvider;

  private final Provider<InboxAdDbInserter> inboxAdDbInserterProvider;

  private final Provider<RestUiController> restUiControllerProvider;

  private final Provider<FolderLastVisitDateUpdater> folderLastVisitDateUpdaterProvider;

  private final Provider<RatingTypeConfigBlock> ratingTypeConfigBlockProvider;

  /**
   * Wrapped lazily in get(); the adapter receives a Lazy<MailPclMessageProvider>.
   */
  private final Provider<MailPclMessageProvider> mailPclMessageProvider;

  private final Provider<ActionModeMenuActions> actionModeMenuActionsProvider;

  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  private final Provider<AdPlacementProvider> adPlacementProvider;

  private final Provider<ConfigHandler> configHandlerProvider;

  /**
   * Stores the thirty-six providers without calling any of them. Adding or removing a dependency
   * means changing the field, this constructor, create(), get() and newInstance() at the same
   * position, because every hand-off between them is positional.
   */
  public MailListModuleAdapterImpl_Factory(
      Provider<MailDatabase> mailDatabaseProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<DraftRepo> draftRepoProvider,
      Provider<OutboxRepo> outboxRepoProvider,
      Provider<FolderRepository> folderRepoProvider,
      Provider<TrustedDialogRepo> trustedDialogRepoProvider,
      Provider<OneInboxMailListRepo> oneInboxMailListRepoProvider,
      Provider<MailModuleTracker> trackerProvider,
      Provider<FolderHelperWrapper> folderHelperWrapperProvider,
      Provider<MailRefresherProvider> mailRefresherProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailSyncer> mailSyncerProvider,
      Provider<MailListActionProvider> mailListActionProvider,
      Provider<DeleteNotUndoableSwipesPreferences> deleteNotUndoableSwipesPreferencesProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<Context> contextProvider,
      Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider,
      Provider<InboxAdPreferences> inboxAdPreferencesProvider,
      Provider<IapWrapper> inAppPurchaseApiProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<InboxAdTrackerHelper> inboxAdTrackerHelperProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<GooglePersonalizedAdsStatusProvider> googlePersonalizedAdsStatusProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<FolderLastVisitDateUpdater> folderLastVisitDateUpdaterProvider,
      Provider<RatingTypeConfigBlock> ratingTypeConfigBlockProvider,
      Provider<MailPclMessageProvider> mailPclMessageProvider,
      Provider<ActionModeMenuActions> actionModeMenuActionsProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<AdPlacementProvider> adPlacementProvider,
      Provider<ConfigHandler> configHandlerProvider) {
    this.mailDatabaseProvider = mailDatabaseProvider;
    this.inboxAdRoomDatabaseProvider = inboxAdRoomDatabaseProvider;
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.draftRepoProvider = draftRepoProvider;
    this.outboxRepoProvider = outboxRepoProvider;
    this.folderRepoProvider = folderRepoProvider;
    this.trustedDialogRepoProvider = trustedDialogRepoProvider;
    this.oneInboxMailListRepoProvider = oneInboxMailListRepoProvider;
    this.trackerProvider = trackerProvider;
    this.folderHelperWrapperProvider = folderHelperWrapperProvider;
    this.mailRefresherProvider = mailRefresherProvider;
    this.preferencesProvider = preferencesProvider;
    this.mailSyncerProvider = mailSyncerProvider;
    this.mailListActionProvider = mailListActionProvider;
    this.deleteNotUndoableSwipesPreferencesProvider = deleteNotUndoableSwipesPreferencesProvider;
    this.mailComposeStarterProvider = mailComposeStarterProvider;
    this.connectivityManagerWrapperProvider = connectivityManagerWrapperProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.contextProvider = contextProvider;
    this.swipe2UpsellConfigBlockProvider = swipe2UpsellConfigBlockProvider;
    this.inboxAdPreferencesProvider = inboxAdPreferencesProvider;
    this.inAppPurchaseApiProvider = inAppPurchaseApiProvider;
    this.crashManagerProvider = crashManagerProvider;
    this.inboxAdTrackerHelperProvider = inboxAdTrackerHelperProvider;
    this.persistentCommandEnqueuerProvider = persistentCommandEnqueuerProvider;
    this.payMailManagerProvider = payMailManagerProvider;
    this.googlePersonalizedAdsStatusProvider = googlePersonalizedAdsStatusProvider;
    this.inboxAdDbInserterProvider = inboxAdDbInserterProvider;
    this.restUiControllerProvider = restUiControllerProvider;
    this.folderLastVisitDateUpdaterProvider = folderLastVisitDateUpdaterProvider;
    this.ratingTypeConfigBlockProvider = ratingTypeConfigBlockProvider;
    this.mailPclMessageProvider = mailPclMessageProvider;
    this.actionModeMenuActionsProvider = actionModeMenuActionsProvider;
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
    this.adPlacementProvider = adPlacementProvider;
    this.configHandlerProvider = configHandlerProvider;
  }

  /**
   * Each call makes fresh DoubleCheck wrappers, so a Lazy's cached value belongs to one adapter
   * instance. Two adapters from two get() calls each resolve their own lazy dependencies and share
   * only what the binding itself scopes.
   */
  @Override
  public MailListModuleAdapterImpl get() {
    // DoubleCheck.lazy returns a Lazy whose first get() calls the provider under a lock and caches
    // the result; later reads return that cached value. The eager .get() calls run left to right
    // while the arguments are evaluated, so featureManagerProvider is asked before
    // contextProvider. An exception from any eager provider stops construction before the
    // MailListModuleAdapterImpl constructor is entered, and the lazy wrappers made so far are
    // simply discarded.
    return newInstance(
        DoubleCheck.lazy(mailDatabaseProvider),
        DoubleCheck.lazy(inboxAdRoomDatabaseProvider),
        DoubleCheck.lazy(inboxAdsRepositoryProvider),
        DoubleCheck.lazy(draftRepoProvider),
        DoubleCheck.lazy(outboxRepoProvider),
        folderRepoProvider.get(),
        DoubleCheck.lazy(trustedDialogRepoProvider),
        DoubleCheck.lazy(oneInboxMailListRepoProvider),
        DoubleCheck.lazy(trackerProvider),
        folderHelperWrapperProvider.get(),
        DoubleCheck.lazy(mailRefresherProvider),
        preferencesProvider.get(),
        DoubleCheck.lazy(mailSyncerProvider),
        DoubleCheck.lazy(mailListActionProvider),
        deleteNotUndoableSwipesPreferencesProvider.get(),
        mailComposeStarterProvider.get(),
        connectivityManagerWrapperProvider.get(),
        featureManagerProvider.get(),
        contextProvider.get(),
        swipe2UpsellConfigBlockProvider.get(),
        inboxAdPreferencesProvider.get(),
        DoubleCheck.lazy(inAppPurchaseApiProvider),
        crashManagerProvider.get(),
        DoubleCheck.lazy(inboxAdTrackerHelperProvider),
        persistentCommandEnqueuerProvider.get(),
        payMailManagerProvider.get(),
        googlePersonalizedAdsStatusProvider.get(),
        inboxAdDbInserterProvider.get(),
        restUiControllerProvider.get(),
        folderLastVisitDateUpdaterProvider.get(),
        DoubleCheck.lazy(ratingTypeConfigBlockProvider),
        DoubleCheck.lazy(mailPclMessageProvider),
        DoubleCheck.lazy(actionModeMenuActionsProvider),
        advertisementConfigBlockProvider.get(),
        adPlacementProvider.get(),
        configHandlerProvider.get());
  }

  /**
   * Takes the same providers in the same order as the constructor and only forwards them. No
   * provider is called here, so this is cheap even when some dependencies are costly to build.
   */
  public static MailListModuleAdapterImpl_Factory create(
      Provider<MailDatabase> mailDatabaseProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<DraftRepo> draftRepoProvider,
      Provider<OutboxRepo> outboxRepoProvider,
      Provider<FolderRepository> folderRepoProvider,
      Provider<TrustedDialogRepo> trustedDialogRepoProvider,
      Provider<OneInboxMailListRepo> oneInboxMailListRepoProvider,
      Provider<MailModuleTracker> trackerProvider,
      Provider<FolderHelperWrapper> folderHelperWrapperProvider,
      Provider<MailRefresherProvider> mailRefresherProvider,
      Provider<Preferences> preferencesProvider,
      Provider<MailSyncer> mailSyncerProvider,
      Provider<MailListActionProvider> mailListActionProvider,
      Provider<DeleteNotUndoableSwipesPreferences> deleteNotUndoableSwipesPreferencesProvider,
      Provider<MailComposeStarter> mailComposeStarterProvider,
      Provider<ConnectivityManagerWrapper> connectivityManagerWrapperProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<Context> contextProvider,
      Provider<Swipe2UpsellConfigBlock> swipe2UpsellConfigBlockProvider,
      Provider<InboxAdPreferences> inboxAdPreferencesProvider,
      Provider<IapWrapper> inAppPurchaseApiProvider,
      Provider<CrashManager> crashManagerProvider,
      Provider<InboxAdTrackerHelper> inboxAdTrackerHelperProvider,
      Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider,
      Provider<PayMailManager> payMailManagerProvider,
      Provider<GooglePersonalizedAdsStatusProvider> googlePersonalizedAdsStatusProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<FolderLastVisitDateUpdater> folderLastVisitDateUpdaterProvider,
      Provider<RatingTypeConfigBlock> ratingTypeConfigBlockProvider,
      Provider<MailPclMessageProvider> mailPclMessageProvider,
      Provider<ActionModeMenuActions> actionModeMenuActionsProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<AdPlacementProvider> adPlacementProvider,
      Provider<ConfigHandler> configHandlerProvider) {
    // The argument list mirrors create's parameters one to one. Swapping two providers whose types
    // are compatible would pass the wrong dependency without any other sign.
    return new MailListModuleAdapterImpl_Factory(
        mailDatabaseProvider,
        inboxAdRoomDatabaseProvider,
        inboxAdsRepositoryProvider,
        draftRepoProvider,
        outboxRepoProvider,
        folderRepoProvider,
        trustedDialogRepoProvider,
        oneInboxMailListRepoProvider,
        trackerProvider,
        folderHelperWrapperProvider,
        mailRefresherProvider,
        preferencesProvider,
        mailSyncerProvider,
        mailListActionProvider,
        deleteNotUndoableSwipesPreferencesProvider,
        mailComposeStarterProvider,
        connectivityManagerWrapperProvider,
        featureManagerProvider,
        contextProvider,
        swipe2UpsellConfigBlockProvider,
        inboxAdPreferencesProvider,
        inAppPurchaseApiProvider,
        crashManagerProvider,
        inboxAdTrackerHelperProvider,
        persistentCommandEnqueuerProvider,
        payMailManagerProvider,
        googlePersonalizedAdsStatusProvider,
        inboxAdDbInserterProvider,
        restUiControllerProvider,
        folderLastVisitDateUpdaterProvider,
        ratingTypeConfigBlockProvider,
        mailPclMessageProvider,
        actionModeMenuActionsProvider,
        advertisementConfigBlockProvider,
        adPlacementProvider,
        configHandlerProvider);
  }

  /**
   * Accepts values that are already resolved, so a caller can build the adapter without Providers.
   * The Lazy parameters must still be given as Lazy objects, such as a DoubleCheck.lazy wrapper
   * around a provider, while the other twenty parameters take plain instances.
   */
  public static MailListModuleAdapterImpl newInstance(
      Lazy<MailDatabase> mailDatabase,
      Lazy<InboxAdRoomDatabase> inboxAdRoomDatabase,
      Lazy<InboxAdsRepository> inboxAdsRepository,
      Lazy<DraftRepo> draftRepo,
      Lazy<OutboxRepo> outboxRepo,
      FolderRepository folderRepo,
      Lazy<TrustedDialogRepo> trustedDialogRepo,
      Lazy<OneInboxMailListRepo> oneInboxMailListRepo,
      Lazy<MailModuleTracker> tracker,
      FolderHelperWrapper folderHelperWrapper,
      Lazy<MailRefresherProvider> mailRefresherProvider,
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
      Lazy<IapWrapper> inAppPurchaseApi,
      CrashManager crashManager,
      Lazy<InboxAdTrackerHelper> inboxAdTrackerHelper,
      PersistentCommandEnqueuer persistentCommandEnqueuer,
      PayMailManager payMailManager,
      GooglePersonalizedAdsStatusProvider googlePersonalizedAdsStatusProvider,
      InboxAdDbInserter inboxAdDbInserter,
      RestUiController restUiController,
      FolderLastVisitDateUpdater folderLastVisitDateUpdater,
      Lazy<RatingTypeConfigBlock> ratingTypeConfigBlock,
      Lazy<MailPclMessageProvider> mailPclMessageProvider,
      Lazy<ActionModeMenuActions> actionModeMenuActions,
      AdvertisementConfigBlock advertisementConfigBlock,
      AdPlacementProvider adPlacementProvider,
      ConfigHandler configHandler) {
    // Forwards every argument unchanged and in order. Parameter names here such as
    // mailRefresherProvider and adPlacementProvider name the dependency values themselves, not
    // javax.inject Providers.
    return new MailListModuleAdapterImpl(
        mailDatabase,
        inboxAdRoomDatabase,
        inboxAdsRepository,
        draftRepo,
        outboxRepo,
        folderRepo,
        trustedDialogRepo,
        oneInboxMailListRepo,
        tracker,
        folderHelperWrapper,
        mailRefresherProvider,
        preferences,
        mailSyncer,
        mailListActionProvider,
        deleteNotUndoableSwipesPreferences,
        mailComposeStarter,
        connectivityManagerWrapper,
        featureManager,
        context,
        swipe2UpsellConfigBlock,
        inboxAdPreferences,
        inAppPurchaseApi,
        crashManager,
        inboxAdTrackerHelper,
        persistentCommandEnqueuer,
        payMailManager,
        googlePersonalizedAdsStatusProvider,
        inboxAdDbInserter,
        restUiController,
        folderLastVisitDateUpdater,
        ratingTypeConfigBlock,
        mailPclMessageProvider,
        actionModeMenuActions,
        advertisementConfigBlock,
        adPlacementProvider,
        configHandler);
  }
}

/*
 * Declares the objects and injection targets that the app reaches through ComponentProvider,
 * grouped by area under the comment lines. Getters hand out collaborators. Each inject overload
 * fills the fields of an object that Android or another module constructs, such as activities,
 * fragments, workers, commands and the push service, because those objects cannot take their
 * collaborators through a constructor. In DefaultApplicationComponent most getters return one
 * instance built on the first call. Others, such as getUiVariantsGenerator, getMailBodyDownloader
 * and getQuoteMailLoader, build a new object on every call, so callers should not rely on getting
 * the same object twice.
 */
package com.meltarix.portal.injection;

import com.meltarix.portal.event.stream.AppMessageDispatcher;
import com.meltarix.portal.android.mail.operationqueue.OperationQueue;
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher;
import android.app.Application;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.mail.maillist.MailListModuleAdapter;
import com.meltarix.portal.modules.MailModule;
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment;
import com.meltarix.portal.newsletter.NewsletterWebViewModuleAdapter;
import com.meltarix.portal.newsletter.webview.NewsletterWebHandshakeStatus;
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment;
import com.meltarix.portal.ui.hostactivity.HostActivityViewModelFactory;
import com.meltarix.portal.ui.main.MainFragment;
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions;
import com.meltarix.portal.ui.settings.SettingsActivity;
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardActivity;
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper;
import com.meltarix.portal.consents.TracoConsentUpdater;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;
import com.meltarix.portal.worker.SmartInboxPermissionsReloadWorker;
import com.meltarix.portal.worker.TracoUpdateWorker;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.mail.draftsync.DraftDatabase;
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentDao;
import com.meltarix.portal.android.mail.draftsync.dao.DraftDao;
import com.meltarix.portal.ui.search.database.SearchSuggestionsDao;
import com.meltarix.portal.ui.search.database.SearchSuggestionsDatabase;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.AttachmentDao;
import com.meltarix.portal.android.database.room.dao.FolderDao;
import com.meltarix.portal.android.database.room.dao.InboxAdDao;
import com.meltarix.portal.ui.maillist.viewmodel.converter.MailListInboxAdItemConverterFactory;
import com.meltarix.portal.android.database.room.dao.MailDao;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.navigationDrawer.repo.NavigationDrawerRepo;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.repository.MailListRepository;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.cocosconfig.ConfigUpdater;
import com.meltarix.portal.debug.BadgesModule;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.modules.AttentionMessageSharedPreferences;
import com.meltarix.portal.tracking.TrackAndTraceTrackingHelper;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.tracking.UiVariantsGenerator;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.ConfigHandler;
import com.meltarix.portal.manager.FeaturesConfigBlock;
import com.meltarix.portal.manager.LoginWizardConfigBlock;
import com.meltarix.portal.modules.ModulesManager;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.LoadMoreMailsCommand;
import com.meltarix.portal.commands.mail.rest.DownloadBodyRestCommand;
import com.meltarix.portal.commands.mail.rest.MailFolderTreeRefresher;
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader;
import com.meltarix.portal.core.restmail.sync.MailSyncer;
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient;
import com.meltarix.portal.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.helper.refresh.MailRefresherProvider;
import com.meltarix.portal.notifications.message.MessageNotificationBuilder;
import com.meltarix.portal.poll.PollController;
import com.meltarix.portal.push.MailFirebaseMessagingService;
import com.meltarix.portal.queue.MailOperationFactory;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.maildetails.MailBodyDownloader;
import com.meltarix.portal.ui.maildetails.MailViewActivity;
import com.meltarix.portal.ui.foldermanagement.view.EditFolderNameFragment;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider;
import com.meltarix.portal.core.controller.rest.CommandsProvider;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper;

/**
 * The application's object graph: the injection targets and the shared objects that the code asks
 * for through {@link ComponentProvider}. {@link DefaultApplicationComponent} builds it by hand.
 */
public interface ApplicationComponent {
    // host
    Application getApplication();

    /**
     * Returns the same object as getApplication, typed as the app's own class;
     * DefaultApplicationComponent returns its constructor argument for both.
     */
    MailApplication getMailApplication();

    /**
     * The manager's list holds the mail module and the online storage module. In
     * DefaultApplicationComponent the first call creates the mail module and runs its onCreate
     * with getHostApi.
     */
    ModulesManager getModulesManager();

    // mail storage
    Preferences getPreferences();

    /**
     * The three DAO getters that follow are taken from this database on each call rather than kept
     * separately.
     */
    MailDatabase getMailDatabase();

    MailDao getMailDao();

    FolderDao getFolderDao();

    AttachmentDao getAttachmentDao();

    /**
     * A Room database of its own for inbox ads, separate from getMailDatabase; getInboxAdDao is
     * read from it.
     */
    InboxAdRoomDatabase getInboxAdRoomDatabase();

    InboxAdDao getInboxAdDao();

    /**
     * In DefaultApplicationComponent, creating this factory also builds the mail list module
     * adapter, through the Google ad loader that the factory wraps.
     */
    MailListInboxAdItemConverterFactory getMailListInboxAdItemConverterFactory();

    FolderProviderClient getFolderProviderClient();

    MailProviderClient getMailProviderClient();

    /**
     * In DefaultApplicationComponent the repositories and provider clients share one deferred
     * handle on the mail database, so requesting them does not by itself create the database.
     */
    FolderRepository getFolderRepository();

    MailRepository getMailRepository();

    MailListRepository getMailListRepository();

    InboxAdsRepository getInboxAdsRepository();

    FolderHelperWrapper getFolderHelperWrapper();

    /**
     * Built through its Dagger factory with deferred access to the database, the application and
     * the feature manager.
     */
    NavigationDrawerRepo getNavigationDrawerRepo();

    SearchSuggestionsDatabase getSearchSuggestionsDatabase();

    /**
     * Read from getSearchSuggestionsDatabase on each call.
     */
    SearchSuggestionsDao getSearchSuggestionsDao();

    DraftDatabase getDraftDatabase();

    /**
     * Both draft DAOs come from getDraftDatabase through the draft sync module, and that module
     * needs preferences, the folder DAO and the mail communicator provider.
     */
    DraftDao getDraftDao();

    DraftAttachmentDao getDraftAttachmentDao();

    /** What the host offers the modules; they receive it in onCreate. */
    HostApi getHostApi();

    // configuration and tracking
    ConfigUpdater getConfigUpdater();

    /**
     * In DefaultApplicationComponent the handler holds the feature, advertisement, login wizard
     * and swipe upsell config blocks together with the default shared preferences.
     */
    ConfigHandler getConfigHandler();

    FeaturesConfigBlock getFeaturesConfigBlock();

    AdvertisementConfigBlock getAdvertisementConfigBlock();

    LoginWizardConfigBlock getLoginWizardConfigBlock();

    /**
     * Shares the login adapter and the time provider that LoginWizardActivity injection also uses.
     */
    LoginWizardHelper getLoginWizardHelper();

    /**
     * As wired in DefaultApplicationComponent, feature flags are answered from the features and
     * advertisement config blocks, the account preferences and the swipe upsell block.
     */
    FeatureManager getFeatureManager();

    TrackingModulePlugin getTrackingModulePlugin();

    /**
     * Implemented by PixelTracker over the tracking plugin and the same HTTP client that the
     * config updater uses.
     */
    Tracker getTracker();

    /**
     * A new generator on every call in DefaultApplicationComponent.
     */
    UiVariantsGenerator getUiVariantsGenerator();

    MailModuleTracker getMailModuleTracker();

    /**
     * A new helper on every call as well, built over the shared mail module tracker.
     */
    TrackAndTraceTrackingHelper getTrackAndTraceTrackingHelper();

    AttentionMessageSharedPreferences getAttentionMessageSharedPreferences();

    void inject(BadgesModule badgesModule);

    // mail server
    MailCommunicatorProvider getMailCommunicatorProvider();

    /**
     * The token store that account removal clears by account uuid.
     */
    TokenAuthenticatorProvider getTokenAuthenticatorProvider();

    VirtualFolderCountHelper getVirtualFolderCountHelper();

    CommandsProvider getCommandsProvider();

    /**
     * Reads its insert timeout from the advertisement config block each time it uses it.
     */
    InboxAdDbInserter getInboxAdDbInserter();

    RxCommandExecutor getRxCommandExecutor();

    CommandFactory getCommandFactory();

    RestUiController getRestUiController();

    MailFolderTreeRefresher getMailFolderTreeRefresher();

    TextBodyDownloader getTextBodyDownloader();

    /**
     * In DefaultApplicationComponent, this one syncer serves the refresher provider, poll
     * controller, operation factory, search repository and one-inbox list repository.
     */
    MailSyncer getMailSyncer();

    AppMessageDispatcher getAppMessageDispatcher();

    /** The module queue stored under {@code storeName}, if the app has one. */
    OperationQueue getOperationQueue(String storeName);

    /**
     * Makes MailRefresher objects; the push service and the orders tab receive this same provider.
     */
    MailRefresherProvider getMailRefresherProvider();

    MailOperationFactory getMailOperationFactory();

    /**
     * Account removal in DefaultApplicationComponent calls reschedulePoll on this controller after
     * the account has been deleted.
     */
    PollController getPollController();

    MessageNotificationBuilder getMessageNotificationBuilder();

    MailLoginAdapter getMailLoginAdapter();

    /**
     * A new downloader on every call; getQuoteMailLoader fetches missing bodies through it.
     */
    MailBodyDownloader getMailBodyDownloader();

    /**
     * Reads connectivity live; the mail operation queue's executingConstraint reads it on every
     * evaluation.
     */
    ConnectivityManagerWrapper getConnectivityManagerWrapper();

    AttachmentProviderClient getAttachmentProviderClient();

    /**
     * Commands are created outside the component, so they receive the command factory through this
     * method instead of a constructor.
     */
    void inject(LoadMoreMailsCommand command);

    void inject(DownloadBodyRestCommand command);

    /**
     * Fills in preferences, the refresher provider, the folder client, the notification builder
     * and a push problem tracker.
     */
    void inject(MailFirebaseMessagingService service);

    // mail UI
    void inject(MailModule mailModule);

    void inject(MainFragment mainFragment);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(ActionModeMenuActions actionModeMenuActions);

    void inject(SettingsActivity settingsActivity);

    void inject(ShoppingListFragment shoppingListFragment);

    /**
     * In DefaultApplicationComponent the first call also passes the adapter to
     * MailListModule.init, so the mail list module is set up on first use.
     */
    MailListModuleAdapter getMailListModuleAdapter();

    /**
     * A new factory on each call, each with its own mail quota helper.
     */
    HostActivityViewModelFactory getHostActivityViewModelFactory();

    NewsletterWebViewModuleAdapter getNewsletterWebViewModuleAdapter();

    /**
     * A single status object, the same one that MainFragment injection supplies.
     */
    NewsletterWebHandshakeStatus getNewsletterWebHandshakeStatus();

    // newsletter view, smart-view headers, orders tab, reply and forward helpers
    com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter getTrackAndTraceModuleAdapter();

    /**
     * A new loader per call; missing bodies are downloaded through getMailBodyDownloader and
     * delivered as an Observable.
     */
    com.meltarix.portal.android.mail.compose.draft.QuoteMailLoader getQuoteMailLoader();

    com.meltarix.portal.android.mail.draftsync.DraftRepo getDraftRepo();

    /**
     * Sends each mail through the mail communicator of that mail's account and reports sends to
     * getMailSentEventDispatcher.
     */
    com.meltarix.portal.android.mail.outboxsync.OutboxRepo getOutboxRepo();

    void inject(com.meltarix.portal.smartinbox.ui.SmartInboxHeaderFragment fragment);

    void inject(com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment fragment);

    void inject(com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment fragment);

    MailSentEventDispatcher getMailSentEventDispatcher();

    // mail view, action mode, folder dialog, attachment preview
    PinLockManager getPinLockManager();

    /**
     * Stores mail actions as operations in the mail operation queue, which is the queue
     * getOperationQueue returns for the mail store name.
     */
    PersistentCommandEnqueuer getPersistentCommandEnqueuer();

    void inject(MailViewActivity mailViewActivity);

    void inject(EditFolderNameFragment editFolderNameFragment);

    // smart inbox, consent layer, workers and post-login wizard
    SmartInboxPermissionStore getSmartInboxPermissionStore();

    /**
     * Built through its Dagger factory with the permission play-out config block, which has no
     * getter here.
     */
    PermissionPlayOutHelper getPermissionPlayOutHelper();

    TracoConsentUpdater getTracoConsentUpdater();

    /**
     * Comes from MailApplicationModule together with a crash tracking config block.
     */
    CrashManager getCrashManager();

    void inject(PermissionPlayOutDialogFragment fragment);

    /**
     * Workers receive their fields through these calls rather than through a constructor.
     */
    void inject(SmartInboxPermissionsReloadWorker worker);

    void inject(TracoUpdateWorker worker);

    /**
     * Sets the tracker and a new view model factory that shares the login adapter and the wizard
     * helper.
     */
    void inject(LoginWizardActivity activity);
}

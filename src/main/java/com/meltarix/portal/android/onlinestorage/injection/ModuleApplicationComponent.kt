/*
 * Implements ApplicationComponent by building its dependencies itself. Long-lived services are
 * lazy properties, each created on first use and then shared by inject calls and getters. Objects
 * built inline in inject methods, Provider lambdas or getters are new each time. Inject methods
 * either set fields directly or pass values to the MembersInjector classes. The auto upload
 * manager, app settings command provider and developer actions come from their Factory classes,
 * fed with Provider lambdas. hostApi is lateinit, so setHostApi must be called before anything
 * reads it, including the account manager's first creation.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.AccountStateAwareActivity_MembersInjector
import com.meltarix.portal.android.onlinestorage.activity.BaseFileListActivity_MembersInjector
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity_MembersInjector
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity_MembersInjector
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.explorer.ContentObserverToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModelFactory
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpener
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.explorer.type.AllFilesFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.BrowserFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.SendTextIntentHelper
import com.meltarix.portal.android.onlinestorage.explorer.type.TargetOperationFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.TrashFragment
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment_MembersInjector
import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListPclHelper
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.FolderManagerOpener
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailFragment
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.MediaDetailViewModelFactory
import com.meltarix.portal.android.onlinestorage.modules.FileModule
import com.meltarix.portal.android.onlinestorage.photo.PhotoIntentLauncher
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineSearchFilterFragment
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineSearchFilterViewModelFactory
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextEditor
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareViewModelFactory
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerAdapter
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerDialogFragment
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerViewModelFactory
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightOverlay
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightStore
import com.meltarix.portal.android.onlinestorage.push.ShareNotificationsManager
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.UpsellingLabelBuilder
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.upselling.UpsellingPerformer
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.LoginHelper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import com.meltarix.android.pcl.controller.CocosPCLConfiguration
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessageStore
import com.meltarix.portal.android.onlinestorage.advertising.attentionmessage.AttentionMessagesManager
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingStore
import com.meltarix.portal.android.onlinestorage.config.AbTestingConfig
import com.meltarix.portal.android.onlinestorage.config.AppSettingsPreferences
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig
import com.meltarix.portal.android.onlinestorage.config.CrashTrackingConfig
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig
import com.meltarix.portal.android.onlinestorage.config.ExperimentalFeaturesConfig
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.config.RegistrationConfig
import com.meltarix.portal.android.onlinestorage.config.TrafficControlConfig
import com.meltarix.portal.android.onlinestorage.config.UpsellingConfig
import com.meltarix.portal.android.onlinestorage.config.cocos.ApplyAppSettingsCommandProvider_Factory
import com.meltarix.portal.android.onlinestorage.developer.DeveloperActions_Factory
import com.meltarix.portal.android.onlinestorage.developer.DeveloperPreferences
import com.meltarix.portal.android.onlinestorage.documentsprovider.ResourceDownloader
import com.meltarix.portal.android.onlinestorage.documentsprovider.ResourcesRepository
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadManager_Factory
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadStore
import com.meltarix.portal.android.onlinestorage.mediabackup.AutoUploadTrackingHelper
import com.meltarix.portal.android.onlinestorage.mediabackup.BackupTrackingHelper
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader_MembersInjector
import com.meltarix.portal.android.onlinestorage.mediabackup.SingleEventStoragePermissionRevokedEventBus
import com.meltarix.portal.android.onlinestorage.mediabackup.SyncDatabaseHelper
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertising
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences
import com.meltarix.portal.android.onlinestorage.mediabackup.mediaobserver.MediaObservingServiceController
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.BackupNotificationManager
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.AutoUploadResumingWorker
import com.meltarix.portal.android.onlinestorage.monitoring.Installation
import com.meltarix.portal.android.onlinestorage.monitoring.MonitoringLogStore
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring
import com.meltarix.portal.android.onlinestorage.monitoring.context.MonitoringContextProvider
import com.meltarix.portal.android.onlinestorage.preferences.help.FaqCommandProvider
import com.meltarix.portal.android.onlinestorage.push.PushMessageHandler
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper
import com.meltarix.portal.android.onlinestorage.transfer.notification.QuotaNotificationBuilder
import com.meltarix.portal.android.onlinestorage.utils.FileDownloaderForExternalOpening
import com.meltarix.portal.android.onlinestorage.utils.FileUtilsWrapper
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.PackageInformation
import javax.inject.Provider
import okhttp3.OkHttpClient

/**
 * context goes to every context-dependent object built here and is returned by getContext.
 * sendPixel goes only to the Tracker. A non-null hostAccounts replaces the default account source
 * built from hostApi.
 */
internal class ModuleApplicationComponent(
    private val context: Context,
    private val sendPixel: (HostTrackerSection, String) -> Unit,
    private val hostAccounts: OnlineStorageAccountManager.HostAccounts? = null,
) : ApplicationComponent {

    /**
     * Reading it before setHostApi throws UninitializedPropertyAccessException. The Provider
     * lambdas for the navigation drawer and developer actions read it only when their value is
     * requested.
     */
    private lateinit var hostApi: HostApi

    /**
     * The account manager receives the value set here at its first creation, while the default
     * account lambda reads this field anew on each call.
     */
    fun setHostApi(hostApi: HostApi) {
        this.hostApi = hostApi
    }

    /**
     * FileModule receives this component itself; being lazy, it is built only when getFileModule
     * or the navigation drawer injection first asks for it.
     */
    private val fileModuleInstance by lazy { FileModule(this) }
    /**
     * The single StorageDatabase shared by the account manager, the repositories, the transfer
     * helper and the media detail factory.
     */
    private val databaseInstance by lazy { StorageDatabase(context) }
    /**
     * Reads hostApi on creation, so first use must come after setHostApi. Without hostAccounts,
     * the account source returns a list holding the host's currently selected account, read on
     * each call, or an empty list when none is selected. The OkHttpClient made here is separate
     * from okHttpClientInstance.
     */
    private val accountManagerInstance by lazy {
        OnlineStorageAccountManager(
            hostApi,
            hostAccounts ?: OnlineStorageAccountManager.HostAccounts { listOfNotNull<HostAccount>(hostApi.currentSelectedAccount) },
            databaseInstance,
            OkHttpClient(),
        )
    }
    /**
     * Shared Tracker; the tracking helpers for uploads and backups wrap this same instance.
     */
    private val trackerInstance by lazy { Tracker(sendPixel) }
    private val cloudSnackbarInstance by lazy { CloudSnackbar() }
    /**
     * Wraps the same CloudSnackbar that is injected into fragments and activities, so all of them
     * show snackbars through one instance.
     */
    private val exceptionHelperInstance by lazy { ExceptionHelper(cloudSnackbarInstance) }
    /**
     * Both event buses are single instances, handed out alike through getters, fragment injection
     * and the view model factories.
     */
    private val confirmationDialogEventBusInstance by lazy { ConfirmationDialogEventBus() }
    private val resourceNameDialogEventBusInstance by lazy { ResourceNameDialogEventBus() }
    /**
     * Refers to external share lazies declared further down; lazy evaluation makes declaration
     * order irrelevant as long as no two lazies need each other while being created.
     */
    private val resourceOpenerDeciderInstance by lazy {
        ResourceOpenerDecider(context, accountManagerInstance, externalShareContextEditorInstance, externalShareNetworkRequestInstance)
    }
    private val resourceOpenerInstance by lazy { ResourceOpener(exceptionHelperInstance, cloudSnackbarInstance) }
    /**
     * Shares the account manager, database, external share request and altered event bus with
     * every other user of those lazies.
     */
    private val transferHelperInstance by lazy {
        TransferHelper(context, accountManagerInstance, databaseInstance, externalShareNetworkRequestInstance, externalShareAlteredEventBusInstance)
    }
    /**
     * Shared by all explorer view model factories built in explorerViewModelFactory.
     */
    private val resourceRepositoryInstance by lazy { ResourceRepository(accountManagerInstance, databaseInstance) }
    /**
     * The content observer and preference converters are created once inside this lazy and belong
     * to the repository.
     */
    private val explorerRepositoryInstance by lazy {
        ExplorerRepository(context, databaseInstance, ContentObserverToRxJavaConverter(context), PreferencesToRxJavaConverter())
    }
    /**
     * One provider instance is shared by both activities and the navigation drawer.
     */
    private val resourceExplorerProviderInstance by lazy { ResourceExplorerProvider() }

    // share links, share sheet, photo details, timeline filter, photo upload, spotlights
    private val externalShareNetworkRequestInstance by lazy { ExternalShareNetworkRequest(accountManagerInstance, OkHttpClient()) }
    private val externalShareContextEditorInstance by lazy { ExternalShareContextEditor() }
    private val externalShareAlteredEventBusInstance by lazy { ExternalShareAlteredEventBus() }
    /**
     * Developer actions get a separate SpotlightStore, built in their own Provider.
     */
    private val spotlightManagerInstance by lazy { SpotlightManager(SpotlightStore(context)) }

    /**
     * Builds a new factory on each call, so each explorer fragment injection gets its own factory.
     * It also gets new instances of FolderContentStateMachine, DevicePerformanceIndicator,
     * ContainerEvents and the other inline helpers, while the repositories, account manager,
     * tracker and spotlight manager are shared.
     */
    private fun explorerViewModelFactory() = ExplorerViewModelFactory(
        explorerRepositoryInstance,
        accountManagerInstance,
        ContainerEvents(confirmationDialogEventBusInstance),
        DevicePerformanceIndicator(context),
        FolderContentStateMachine(),
        resourceRepositoryInstance,
        transferHelperInstance,
        AndroidPermissions(),
        trackerInstance,
        context,
        resourceOpenerDeciderInstance,
        ResourceListPclHelper(),
        SendTextIntentHelper(context, CurrentTime()),
        spotlightManagerInstance,
    )

    /**
     * Common setup for the four explorer fragments. It reads hostApi directly, so those injections
     * throw before setHostApi, and the first call also creates every lazy the factory touches.
     */
    private fun injectExplorerFragment(fragment: ExplorerFragment) {
        fragment.resourceOpener = resourceOpenerInstance
        fragment.explorerViewModelFactory = explorerViewModelFactory()
        fragment.tracker = trackerInstance
        fragment.exceptionHelper = exceptionHelperInstance
        fragment.cloudSnackbar = cloudSnackbarInstance
        fragment.hostApi = hostApi
    }

    /**
     * Uses the injector's single-field methods, so only these two fields are set.
     */
    override fun inject(activity: ResourceBrowserActivity) {
        ResourceBrowserActivity_MembersInjector.injectTracker(activity, trackerInstance)
        ResourceBrowserActivity_MembersInjector.injectResourceExplorerProvider(activity, resourceExplorerProviderInstance)
    }

    /**
     * Each Provider is asked for its value when injectMembers runs; LoginHelper is built new
     * there, while the other values are shared lazies.
     */
    override fun inject(activity: TargetOperationActivity) = TargetOperationActivity_MembersInjector.create(
        Provider { accountManagerInstance },
        Provider { LoginHelper(accountManagerInstance) },
        Provider { trackerInstance },
        Provider { cloudSnackbarInstance },
        Provider { resourceExplorerProviderInstance },
    ).injectMembers(activity)

    /**
     * Each injected view holder gets its own ShareExpirityDecider.
     */
    override fun inject(viewHolder: ResourceViewHolder) {
        viewHolder.shareExpirityDecider = ShareExpirityDecider()
    }

    /**
     * The common explorer fields are set first; ShareNotificationsManager is new for each injected
     * BrowserFragment.
     */
    override fun inject(fragment: BrowserFragment) {
        injectExplorerFragment(fragment)
        fragment.shareNotificationsManager = ShareNotificationsManager(context)
    }

    override fun inject(fragment: TrashFragment) = injectExplorerFragment(fragment)

    override fun inject(fragment: AllFilesFragment) = injectExplorerFragment(fragment)

    /**
     * Adds the account manager on top of the common explorer fields.
     */
    override fun inject(fragment: TargetOperationFragment) {
        injectExplorerFragment(fragment)
        fragment.onlineStorageAccountManager = accountManagerInstance
    }

    override fun inject(fragment: ResourceNameDialogFragment) {
        fragment.resourceNameDialogEventBus = resourceNameDialogEventBusInstance
    }

    /**
     * RxCommandExecutor, CustomTabsLauncher, FolderManagerOpener, UpsellingPerformer and
     * UpsellingLabelBuilder are built new, and the rest are shared. Provider { hostApi } throws if
     * setHostApi has not run when the injector reads it.
     */
    override fun inject(fragment: NavigationDrawerFragment) = NavigationDrawerFragment_MembersInjector.create(
        Provider { trackerInstance },
        Provider { accountManagerInstance },
        Provider { fileModuleInstance },
        Provider { hostApi },
        Provider { RxCommandExecutor() },
        Provider { CustomTabsLauncher() },
        Provider { resourceExplorerProviderInstance },
        Provider { FolderManagerOpener(context) },
        Provider { UpsellingPerformer(accountManagerInstance) },
        Provider { UpsellingLabelBuilder() },
    ).injectMembers(fragment)

    /**
     * fragment.context is set to the context this component was built with. The view model
     * factory, NetworkUtils, ShareExpirityDecider and ShareLabelsProvider are new per injection,
     * while the factory uses the shared resource name bus.
     */
    override fun inject(fragment: MediaDetailFragment) {
        fragment.context = context
        fragment.mediaDetailViewModelFactory = MediaDetailViewModelFactory(accountManagerInstance, databaseInstance, resourceNameDialogEventBusInstance)
        fragment.tracker = trackerInstance
        fragment.networkUtils = NetworkUtils(context)
        fragment.cloudSnackbar = cloudSnackbarInstance
        fragment.exceptionHelper = exceptionHelperInstance
        fragment.shareExpirityDecider = ShareExpirityDecider()
        fragment.shareLabelsProvider = ShareLabelsProvider(context)
    }

    /**
     * The view model factory is new for each injection; the tracker is shared.
     */
    override fun inject(fragment: TimelineSearchFilterFragment) {
        fragment.tracker = trackerInstance
        fragment.timelineSearchResultsViewModelFactory = TimelineSearchFilterViewModelFactory()
    }

    /**
     * FileHandler and the view model factory are new per injection, both bound to the shared
     * account manager.
     */
    override fun inject(fragment: SharingPickerDialogFragment) {
        fragment.labelsProvider = ShareLabelsProvider(context)
        fragment.fileHandler = FileHandler(accountManagerInstance)
        fragment.tracker = trackerInstance
        fragment.viewModelFactory = SharingPickerViewModelFactory(context, accountManagerInstance)
        fragment.appsListAdapter = SharingPickerAdapter()
        fragment.appsListForBinaryAdapter = SharingPickerAdapter()
    }

    /**
     * The overlay receives only the shared tracker.
     */
    override fun inject(overlay: SpotlightOverlay) {
        overlay.tracker = trackerInstance
    }

    override fun getExceptionHelper() = exceptionHelperInstance

    /**
     * Builds a new factory on every call, and its ConnectedSharesRepository is new too. The share
     * request, context editor, three event buses and opener decider are the shared lazies.
     */
    override fun getExternalShareViewModelFactory() = ExternalShareViewModelFactory(
        externalShareNetworkRequestInstance,
        transferHelperInstance,
        externalShareContextEditorInstance,
        externalShareAlteredEventBusInstance,
        resourceNameDialogEventBusInstance,
        confirmationDialogEventBusInstance,
        ConnectedSharesRepository(accountManagerInstance),
        resourceOpenerDeciderInstance,
    )

    override fun getSpotlightManager() = spotlightManagerInstance

    /**
     * A new launcher on each call, around the shared tracker and snackbar.
     */
    override fun getPhotoIntentLauncher() = PhotoIntentLauncher(context, trackerInstance, cloudSnackbarInstance)

    override fun getContext() = context

    /**
     * Throws UninitializedPropertyAccessException before setHostApi.
     */
    override fun getHostApi() = hostApi

    override fun getFileModule() = fileModuleInstance

    override fun getOnlineStorageAccountManager() = accountManagerInstance

    override fun getStorageDatabase() = databaseInstance

    override fun getTransferHelper() = transferHelperInstance

    override fun getResourceOpenerDecider() = resourceOpenerDeciderInstance

    override fun getResourceOpener() = resourceOpenerInstance

    override fun getConfirmationDialogEventBus() = confirmationDialogEventBusInstance

    override fun getResourceNameDialogEventBus() = resourceNameDialogEventBusInstance

    // documents provider, media backup, app settings, monitoring and developer actions
    private val okHttpClientInstance by lazy { OkHttpClient() }
    private val resourcesRepositoryInstance by lazy { ResourcesRepository(context, accountManagerInstance, databaseInstance) }
    /**
     * NetworkUtils and the two file helpers are created once here for the shared downloader.
     */
    private val resourceDownloaderInstance by lazy {
        ResourceDownloader(NetworkUtils(context), FileDownloaderForExternalOpening(accountManagerInstance), FileUtilsWrapper(context))
    }
    /**
     * One TrackerStore is shared by the auto upload manager, every injected MediaUploader and
     * their BackupTrackingHelpers.
     */
    private val trackerStoreInstance by lazy { TrackerStore(context) }
    private val syncDatabaseHelperInstance by lazy { SyncDatabaseHelper(context) }
    private val autoUploadStoreInstance by lazy { AutoUploadStore(context) }
    private val autobackupConfigInstance by lazy { AutobackupConfig(context) }
    private val autoBackupAdvertisingPreferencesInstance by lazy { AutoBackupAdvertisingPreferences(context) }
    private val autoBackupAdvertisingInstance by lazy { AutoBackupAdvertising(autoBackupAdvertisingPreferencesInstance) }
    /**
     * The same event bus goes to the auto upload manager and to every injected MediaUploader.
     */
    private val permissionRevokedEventBusInstance by lazy { SingleEventStoragePermissionRevokedEventBus() }
    private val autoUploadTrackingHelperInstance by lazy { AutoUploadTrackingHelper(trackerInstance) }
    /**
     * One executor serves all injected MediaUploaders.
     */
    private val transferServiceExecutorInstance by lazy { CancellableExecutor() }
    /**
     * get runs once inside this lazy, so there is one manager. RxCommandExecutor,
     * TransferQueueHelper, CurrentTime and the other inline objects are created for it, while the
     * stores, configs, tracking helper and event bus are the shared lazies.
     */
    private val autoUploadManagerInstance by lazy {
        AutoUploadManager_Factory.create(
            Provider { context },
            Provider { trackerStoreInstance },
            Provider { accountManagerInstance },
            Provider { syncDatabaseHelperInstance },
            Provider { autoBackupAdvertisingPreferencesInstance },
            Provider { RxCommandExecutor() },
            Provider { TransferQueueHelper() },
            Provider { autoUploadStoreInstance },
            Provider { CurrentTime() },
            Provider { MediaObservingServiceController(context) },
            Provider { autobackupConfigInstance },
            Provider { AutoUploadResumingWorker.Enqueuer(context) },
            Provider { AndroidPermissions() },
            Provider { permissionRevokedEventBusInstance },
            Provider { autoUploadTrackingHelperInstance },
        ).get()
    }
    /**
     * Shared by usage monitoring and the app settings command provider.
     */
    private val packageInformationInstance by lazy { PackageInformation(context) }
    /**
     * Shared by usage monitoring and the app settings command provider.
     */
    private val monitoringConfigInstance by lazy { MonitoringConfig(context) }
    /**
     * MonitoringContextProvider, Installation and MonitoringLogStore are built once, together with
     * this lazy.
     */
    private val usageMonitoringInstance by lazy {
        UsageMonitoring(context, MonitoringContextProvider(packageInformationInstance, Installation(context)), monitoringConfigInstance, MonitoringLogStore(context))
    }
    /**
     * Shared by app settings and developer actions, as are the attention message store, developer
     * preferences and app settings preferences below.
     */
    private val experimentalFeaturesConfigInstance by lazy { ExperimentalFeaturesConfig(context) }
    private val attentionMessageStoreInstance by lazy { AttentionMessageStore(context) }
    private val developerPreferencesInstance by lazy { DeveloperPreferences(context) }
    private val appSettingsPreferencesInstance by lazy { AppSettingsPreferences(context) }
    /**
     * Built once through its factory. The configs created inline in its Providers, such as
     * CrashTrackingConfig and UpsellingConfig, are not shared with anything else here.
     */
    private val applyAppSettingsCommandProviderInstance by lazy {
        ApplyAppSettingsCommandProvider_Factory.create(
            Provider { context },
            Provider { accountManagerInstance },
            Provider { packageInformationInstance },
            Provider { CrashTrackingConfig(context) },
            Provider { autoBackupAdvertisingInstance },
            Provider { monitoringConfigInstance },
            Provider { RegistrationConfig(context) },
            Provider { autobackupConfigInstance },
            Provider { UpsellingConfig(context) },
            Provider { TrafficControlConfig(context) },
            Provider { experimentalFeaturesConfigInstance },
            Provider { AttentionMessagesManager(attentionMessageStoreInstance) },
            Provider { developerPreferencesInstance },
            Provider { okHttpClientInstance },
            Provider { AbTestingConfig(context) },
            Provider { appSettingsPreferencesInstance },
            Provider { CurrentTime() },
        ).get()
    }
    /**
     * Built once. It needs applyAppSettingsCommandProviderInstance and hostApi, so creating it
     * also creates the settings command provider and requires setHostApi to have run.
     */
    private val developerActionsInstance by lazy {
        DeveloperActions_Factory.create(
            Provider { context },
            Provider { developerPreferencesInstance },
            Provider { DevelopmentConfig() },
            Provider { experimentalFeaturesConfigInstance },
            Provider { FaqCommandProvider() },
            Provider { PushMessageHandler() },
            Provider { autoBackupAdvertisingInstance },
            Provider { BackupNotificationManager() },
            Provider { SpotlightStore(context) },
            Provider { attentionMessageStoreInstance },
            Provider { OnboardingStore(context) },
            Provider { autoBackupAdvertisingPreferencesInstance },
            Provider { CocosPCLConfiguration(PCLProvider(context)) },
            Provider { applyAppSettingsCommandProviderInstance },
            Provider { QuotaNotificationBuilder() },
            Provider { hostApi },
            Provider { appSettingsPreferencesInstance },
            Provider { autoUploadStoreInstance },
        ).get()
    }

    /**
     * Each MediaUploader gets a new BackupTrackingHelper and AndroidPermissions; the other values
     * are shared lazies. Injecting also creates the auto upload manager if it does not exist yet.
     */
    override fun inject(mediaUploader: MediaUploader) {
        MediaUploader_MembersInjector.injectSyncDatabaseHelper(mediaUploader, syncDatabaseHelperInstance)
        MediaUploader_MembersInjector.injectTracker(mediaUploader, trackerInstance)
        MediaUploader_MembersInjector.injectTrackerStore(mediaUploader, trackerStoreInstance)
        MediaUploader_MembersInjector.injectAutoUploadManager(mediaUploader, autoUploadManagerInstance)
        MediaUploader_MembersInjector.injectBackupTrackingHelper(mediaUploader, BackupTrackingHelper(trackerInstance, trackerStoreInstance))
        MediaUploader_MembersInjector.injectAccountManager(mediaUploader, accountManagerInstance)
        MediaUploader_MembersInjector.injectAutoUploadTrackingHelper(mediaUploader, autoUploadTrackingHelperInstance)
        MediaUploader_MembersInjector.injectAndroidPermissions(mediaUploader, AndroidPermissions())
        MediaUploader_MembersInjector.injectTransferServiceExecutor(mediaUploader, transferServiceExecutorInstance)
        MediaUploader_MembersInjector.injectSingleEventStoragePermissionRevokedEventBus(mediaUploader, permissionRevokedEventBusInstance)
    }

    /**
     * The getters below return the shared lazy instances, so callers hold the same objects as the
     * injected classes.
     */
    override fun getTracker() = trackerInstance

    override fun getResourcesRepository() = resourcesRepositoryInstance

    override fun getResourceDownloader() = resourceDownloaderInstance

    /**
     * The same instance every injected MediaUploader receives.
     */
    override fun getAutoUploadManager() = autoUploadManagerInstance

    override fun getUsageMonitoring() = usageMonitoringInstance

    override fun getApplyAppSettingsCommandProvider() = applyAppSettingsCommandProviderInstance

    /**
     * Returns the single DeveloperActions instance, creating the settings command provider too on
     * first call.
     */
    override fun getDeveloperActions() = developerActionsInstance
}

/*
 * Builds AutoUploadManager instances for Dagger from fifteen injected providers. Each call to
 * get() pulls one value from every provider and passes them, in the order the fields are declared,
 * to a brand-new AutoUploadManager constructor call. The factory itself keeps only the providers
 * and never caches the manager it builds. Any scoping or reuse depends on how the surrounding
 * component wraps this factory. The static create() wraps a set of providers in a factory, and
 * newInstance() skips providers and takes ready-made dependencies.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.Context;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig;
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences;
import com.meltarix.portal.android.onlinestorage.mediabackup.mediaobserver.MediaObservingServiceController;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.AutoUploadResumingWorker;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper;
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, so callers only ever see get(); the fields below are fixed at
 * construction and are never reassigned.
 */
public final class AutoUploadManager_Factory implements Factory<AutoUploadManager> {
  /**
   * Holds one provider per AutoUploadManager constructor argument, declared in the same order as
   * that constructor's parameters.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TrackerStore> trackerStoreProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  private final Provider<SyncDatabaseHelper> syncDatabaseHelperProvider;

  private final Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider;

  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  private final Provider<TransferQueueHelper> transferQueueHelperProvider;

  private final Provider<AutoUploadStore> autoUploadStoreProvider;

  private final Provider<CurrentTime> currentTimeProvider;

  private final Provider<MediaObservingServiceController> mediaObservingServiceControllerProvider;

  private final Provider<AutobackupConfig> autobackupConfigProvider;

  private final Provider<AutoUploadResumingWorker.Enqueuer> autoUploadResumingWorkerEnqueuerProvider;

  private final Provider<AndroidPermissions> androidPermissionsProvider;

  /**
   * Hands the manager the same event bus type that MediaUploader posts permission state to, so
   * both can share one instance if the component scopes it that way.
   */
  private final Provider<SingleEventStoragePermissionRevokedEventBus> singleEventStoragePermissionRevokedEventBusProvider;

  private final Provider<AutoUploadTrackingHelper> autoUploadTrackingHelperProvider;

  /**
   * Only stores the providers and calls none of them, so building the factory creates no
   * dependency objects yet.
   */
  public AutoUploadManager_Factory(Provider<Context> contextProvider,
      Provider<TrackerStore> trackerStoreProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<AutoUploadStore> autoUploadStoreProvider,
      Provider<CurrentTime> currentTimeProvider,
      Provider<MediaObservingServiceController> mediaObservingServiceControllerProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<AutoUploadResumingWorker.Enqueuer> autoUploadResumingWorkerEnqueuerProvider,
      Provider<AndroidPermissions> androidPermissionsProvider,
      Provider<SingleEventStoragePermissionRevokedEventBus> singleEventStoragePermissionRevokedEventBusProvider,
      Provider<AutoUploadTrackingHelper> autoUploadTrackingHelperProvider) {
    // Assigns each argument to the field of the same name; swapping two assignments of the same
    // type would compile but feed the wrong provider into get().
    this.contextProvider = contextProvider;
    this.trackerStoreProvider = trackerStoreProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
    this.syncDatabaseHelperProvider = syncDatabaseHelperProvider;
    this.autoBackupAdvertisingPreferencesProvider = autoBackupAdvertisingPreferencesProvider;
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
    this.transferQueueHelperProvider = transferQueueHelperProvider;
    this.autoUploadStoreProvider = autoUploadStoreProvider;
    this.currentTimeProvider = currentTimeProvider;
    this.mediaObservingServiceControllerProvider = mediaObservingServiceControllerProvider;
    this.autobackupConfigProvider = autobackupConfigProvider;
    this.autoUploadResumingWorkerEnqueuerProvider = autoUploadResumingWorkerEnqueuerProvider;
    this.androidPermissionsProvider = androidPermissionsProvider;
    this.singleEventStoragePermissionRevokedEventBusProvider = singleEventStoragePermissionRevokedEventBusProvider;
    this.autoUploadTrackingHelperProvider = autoUploadTrackingHelperProvider;
  }

  /**
   * Every call asks each provider afresh, so whether two managers share a dependency depends on
   * that provider's scope, not on this class.
   */
  @Override
  public AutoUploadManager get() {
    // Passes arguments positionally, so this order must match the AutoUploadManager constructor
    // exactly; several parameters share types such as Provider wrappers, and a mismatch of order
    // would surface only as a type error or not at all.
    return new AutoUploadManager(
        contextProvider.get(),
        trackerStoreProvider.get(),
        onlineStorageAccountManagerProvider.get(),
        syncDatabaseHelperProvider.get(),
        autoBackupAdvertisingPreferencesProvider.get(),
        rxCommandExecutorProvider.get(),
        transferQueueHelperProvider.get(),
        autoUploadStoreProvider.get(),
        currentTimeProvider.get(),
        mediaObservingServiceControllerProvider.get(),
        autobackupConfigProvider.get(),
        autoUploadResumingWorkerEnqueuerProvider.get(),
        androidPermissionsProvider.get(),
        singleEventStoragePermissionRevokedEventBusProvider.get(),
        autoUploadTrackingHelperProvider.get());
  }

  /**
   * Static entry point that builds the factory from providers, with the same parameter order as
   * the constructor.
   */
  public static AutoUploadManager_Factory create(Provider<Context> contextProvider,
      Provider<TrackerStore> trackerStoreProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider,
      Provider<SyncDatabaseHelper> syncDatabaseHelperProvider,
      Provider<AutoBackupAdvertisingPreferences> autoBackupAdvertisingPreferencesProvider,
      Provider<RxCommandExecutor> rxCommandExecutorProvider,
      Provider<TransferQueueHelper> transferQueueHelperProvider,
      Provider<AutoUploadStore> autoUploadStoreProvider,
      Provider<CurrentTime> currentTimeProvider,
      Provider<MediaObservingServiceController> mediaObservingServiceControllerProvider,
      Provider<AutobackupConfig> autobackupConfigProvider,
      Provider<AutoUploadResumingWorker.Enqueuer> autoUploadResumingWorkerEnqueuerProvider,
      Provider<AndroidPermissions> androidPermissionsProvider,
      Provider<SingleEventStoragePermissionRevokedEventBus> singleEventStoragePermissionRevokedEventBusProvider,
      Provider<AutoUploadTrackingHelper> autoUploadTrackingHelperProvider) {
    // Forwards all fifteen providers unchanged; nothing is resolved until get() runs.
    return new AutoUploadManager_Factory(contextProvider, trackerStoreProvider, onlineStorageAccountManagerProvider, syncDatabaseHelperProvider, autoBackupAdvertisingPreferencesProvider, rxCommandExecutorProvider, transferQueueHelperProvider, autoUploadStoreProvider, currentTimeProvider, mediaObservingServiceControllerProvider, autobackupConfigProvider, autoUploadResumingWorkerEnqueuerProvider, androidPermissionsProvider, singleEventStoragePermissionRevokedEventBusProvider, autoUploadTrackingHelperProvider);
  }

  /**
   * Creates a manager straight from concrete dependencies, with no provider lookup, for callers
   * that already hold the instances.
   */
  public static AutoUploadManager newInstance(Context context, TrackerStore trackerStore,
      OnlineStorageAccountManager onlineStorageAccountManager, SyncDatabaseHelper syncDatabaseHelper,
      AutoBackupAdvertisingPreferences autoBackupAdvertisingPreferences,
      RxCommandExecutor rxCommandExecutor, TransferQueueHelper transferQueueHelper,
      AutoUploadStore autoUploadStore, CurrentTime currentTime,
      MediaObservingServiceController mediaObservingServiceController,
      AutobackupConfig autobackupConfig, AutoUploadResumingWorker.Enqueuer autoUploadResumingWorkerEnqueuer,
      AndroidPermissions androidPermissions,
      SingleEventStoragePermissionRevokedEventBus singleEventStoragePermissionRevokedEventBus,
      AutoUploadTrackingHelper autoUploadTrackingHelper) {
    // Uses the same argument order as get(), so both routes build the manager identically.
    return new AutoUploadManager(context, trackerStore, onlineStorageAccountManager, syncDatabaseHelper, autoBackupAdvertisingPreferences, rxCommandExecutor, transferQueueHelper, autoUploadStore, currentTime, mediaObservingServiceController, autobackupConfig, autoUploadResumingWorkerEnqueuer, androidPermissions, singleEventStoragePermissionRevokedEventBus, autoUploadTrackingHelper);
  }
}

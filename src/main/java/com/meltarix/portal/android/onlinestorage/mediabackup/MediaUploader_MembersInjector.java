/*
 * Static helpers that each write one dependency straight into a field of a MediaUploader instance,
 * so those fields must be visible from this package. The caller picks the order and which helpers
 * to call. Nothing here checks for null or for a field already set, and a second call for the same
 * field overwrites the first value. The instance is used as given; no helper creates or copies it.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions;

/** Sets the injected fields of MediaUploader, in the form of the committed injectors. */
public final class MediaUploader_MembersInjector {
    /**
     * The private constructor stops instances from being made; only the static methods are used.
     */
    private MediaUploader_MembersInjector() {
    }

    public static void injectSyncDatabaseHelper(MediaUploader instance, SyncDatabaseHelper syncDatabaseHelper) {
        instance.syncDatabaseHelper = syncDatabaseHelper;
    }

    public static void injectTracker(MediaUploader instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectTrackerStore(MediaUploader instance, TrackerStore trackerStore) {
        instance.trackerStore = trackerStore;
    }

    public static void injectAutoUploadManager(MediaUploader instance, AutoUploadManager autoUploadManager) {
        instance.autoUploadManager = autoUploadManager;
    }

    public static void injectBackupTrackingHelper(MediaUploader instance, BackupTrackingHelper backupTrackingHelper) {
        instance.backupTrackingHelper = backupTrackingHelper;
    }

    public static void injectAccountManager(MediaUploader instance, OnlineStorageAccountManager accountManager) {
        instance.accountManager = accountManager;
    }

    public static void injectAutoUploadTrackingHelper(MediaUploader instance, AutoUploadTrackingHelper autoUploadTrackingHelper) {
        instance.autoUploadTrackingHelper = autoUploadTrackingHelper;
    }

    public static void injectAndroidPermissions(MediaUploader instance, AndroidPermissions androidPermissions) {
        instance.androidPermissions = androidPermissions;
    }

    /**
     * Sets the executor that the instance keeps for transfer work; the helper itself runs nothing
     * on it.
     */
    public static void injectTransferServiceExecutor(MediaUploader instance, CancellableExecutor transferServiceExecutor) {
        instance.transferServiceExecutor = transferServiceExecutor;
    }

    /**
     * Sets the same event bus type that AutoUploadManager posts to when a paused backup resumes.
     */
    public static void injectSingleEventStoragePermissionRevokedEventBus(MediaUploader instance,
            SingleEventStoragePermissionRevokedEventBus singleEventStoragePermissionRevokedEventBus) {
        instance.singleEventStoragePermissionRevokedEventBus = singleEventStoragePermissionRevokedEventBus;
    }
}

package com.meltarix.portal.android.onlinestorage.mediabackup

import android.content.Context
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.config.AutobackupConfig
import com.meltarix.portal.android.onlinestorage.mediabackup.advertising.AutoBackupAdvertisingPreferences
import com.meltarix.portal.android.onlinestorage.mediabackup.mediaobserver.MediaObservingServiceController
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.AutoUploadResumingWorker
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore
import com.meltarix.portal.android.onlinestorage.transfer.TransferQueueHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions

/**
 * The state of the automatic backup: on when the user turned it on, it is not paused, and the
 * remote app settings do not switch it off (hard kill).
 */
@Suppress("UNUSED_PARAMETER")
class AutoUploadManager(
    context: Context,
    trackerStore: TrackerStore,
    onlineStorageAccountManager: OnlineStorageAccountManager,
    syncDatabaseHelper: SyncDatabaseHelper,
    autoBackupAdvertisingPreferences: AutoBackupAdvertisingPreferences,
    rxCommandExecutor: RxCommandExecutor,
    transferQueueHelper: TransferQueueHelper,
    private val autoUploadStore: AutoUploadStore,
    currentTime: CurrentTime,
    mediaObservingServiceController: MediaObservingServiceController,
    private val autobackupConfig: AutobackupConfig,
    autoUploadResumingWorkerEnqueuer: AutoUploadResumingWorker.Enqueuer,
    androidPermissions: AndroidPermissions,
    singleEventStoragePermissionRevokedEventBus: SingleEventStoragePermissionRevokedEventBus,
    autoUploadTrackingHelper: AutoUploadTrackingHelper,
) {
    fun isAutoUploadEnabled(): Boolean =
        autoUploadStore.isAutoUploadEnabled && !autoUploadStore.isAutoUploadPaused && !autobackupConfig.isAutoBackupHardKillOn

    fun pauseAutoUpload() {
        autoUploadStore.isAutoUploadPaused = true
    }
}

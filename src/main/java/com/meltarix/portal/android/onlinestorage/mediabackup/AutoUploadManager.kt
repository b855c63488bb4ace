package com.meltarix.portal.android.onlinestorage.mediabackup

import android.content.Context
import android.os.Build
import android.os.Environment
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
    private val syncDatabaseHelper: SyncDatabaseHelper,
    autoBackupAdvertisingPreferences: AutoBackupAdvertisingPreferences,
    rxCommandExecutor: RxCommandExecutor,
    transferQueueHelper: TransferQueueHelper,
    private val autoUploadStore: AutoUploadStore,
    currentTime: CurrentTime,
    private val mediaObservingServiceController: MediaObservingServiceController,
    private val autobackupConfig: AutobackupConfig,
    private val autoUploadResumingWorkerEnqueuer: AutoUploadResumingWorker.Enqueuer,
    private val androidPermissions: AndroidPermissions,
    private val singleEventStoragePermissionRevokedEventBus: SingleEventStoragePermissionRevokedEventBus,
    autoUploadTrackingHelper: AutoUploadTrackingHelper,
) {
    fun isAutoUploadEnabled(): Boolean =
        autoUploadStore.isAutoUploadEnabled && !autoUploadStore.isAutoUploadPaused && !autobackupConfig.isAutoBackupHardKillOn

    /** Offered while it is off, unless the remote app settings switch it off or stop offering it. */
    fun isAutoUploadOffered(): Boolean =
        !isAutoUploadEnabled() && !autobackupConfig.isAutoBackupHardKillOn && !autobackupConfig.isAutoBackupSoftKillOn

    /** Turns the backup of the camera and picture folders on, with what they already hold. */
    fun enableAutoUpload() {
        if (syncDatabaseHelper.queryEnabledFolders().isEmpty()) {
            syncDatabaseHelper.updateFolders(listOf(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES).map { BackupFolder(folderPath(it), 0, true) })
        }
        autoUploadStore.isAutoUploadEnabled = true
        startAutoUpload()
    }

    /** At start and once turned on: watches the media store, or resumes a paused backup when it may. */
    fun startAutoUpload() {
        if (autoUploadStore.isAutoUploadPaused) resumeAutoUpload() else if (isAutoUploadEnabled()) mediaObservingServiceController.start()
    }

    fun pauseAutoUpload() {
        autoUploadStore.isAutoUploadPaused = true
        mediaObservingServiceController.stop()
        autoUploadResumingWorkerEnqueuer.enqueue()
    }

    /** Resumes a paused backup once the app may read the media again, and otherwise checks again later. */
    fun resumeAutoUpload() {
        if (!autoUploadStore.isAutoUploadPaused) return
        if (!androidPermissions.isReadPermissionGranted()) return autoUploadResumingWorkerEnqueuer.enqueue()
        autoUploadStore.isAutoUploadPaused = false
        autoUploadResumingWorkerEnqueuer.cancel()
        singleEventStoragePermissionRevokedEventBus.post(true)
        startAutoUpload()
    }

    /** The media store's folder path: relative from Android 10 on, absolute before (see MediaStoreColumns). */
    private fun folderPath(directory: String) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) "$directory/" else Environment.getExternalStoragePublicDirectory(directory).path + "/"
}

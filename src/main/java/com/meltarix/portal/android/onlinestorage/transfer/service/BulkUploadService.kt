/*
 * Resolves the upload target, passes the URIs to the transfer helper and records backup usage, all
 * inside one task on the given executor. The autobackup target is turned into a folder id within
 * that task, before any file is sent. Only a SmartDriveException is caught and logged; any other
 * exception leaves the task.
 */
package com.meltarix.portal.android.onlinestorage.transfer.service

import android.content.Context
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.Source
import timber.log.Timber

/** Uploads a batch of the device's content into a folder of an account, on the transfer executor. */
object BulkUploadService {
    /** The target that stands for the account's backup folder, which is made in the root when missing. */
    const val AUTOBACKUP_TARGET = "autobackup"

    /**
     * Returns at once; only the component lookup runs on the caller's thread. Only the URIs are
     * passed on, so the media id, date and type of Automatic sources play no part. Usage is
     * tracked only when isAutoBackup is set and every upload returned.
     */
    @JvmStatic
    fun startAsyncUpload(
        executor: CancellableExecutor,
        context: Context,
        targetResourceId: String,
        sources: List<Source>,
        isAutoBackup: Boolean,
        accountId: AccountId,
    ) {
        val component = ComponentProvider.getApplicationComponent()
        executor.execute {
            try {
                val target = if (targetResourceId == AUTOBACKUP_TARGET) backupFolderId(context, accountId) else targetResourceId
                component.transferHelper.upload(accountId, target, sources.map { it.uri })
                if (isAutoBackup) component.usageMonitoring.trackUsage(UsageMonitoring.Location.BACKUP)
            } catch (e: SmartDriveException) {
                Timber.w(e, "Upload of %d files failed", sources.size)
            }
        }
    }

    /**
     * Searches only the direct children of the root for a container with the localized name, and
     * creates one when none is found. A plain file with that name is not matched.
     */
    private fun backupFolderId(context: Context, accountId: AccountId): String {
        val communicator = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.listOfAccounts
            .firstOrNull { it.accountId == accountId }?.smartDriveCommunicator
            ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")
        val root = SmartDriveCommunicator.getAliases().root
        val name = context.getString(R.string.cloud_autobackup_folder_name)
        return (communicator.getChildren(root).firstOrNull { it.isContainer && it.name == name } ?: communicator.createFolder(root, name)).resourceId
    }
}

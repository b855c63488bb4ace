package com.meltarix.portal.android.onlinestorage.utils

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.transfer.network.TransferCanceller
import java.io.File

/** Downloads a file of an account so that another app can open it; the call blocks. */
class FileDownloaderForExternalOpening(private val accountManager: OnlineStorageAccountManager) {

    /**
     * Writes the content into [target], through a part file, so that an interrupted or cancelled
     * download leaves no target behind. The target gets the resource's modification time.
     */
    @Suppress("UNUSED_PARAMETER")
    fun downloadData(
        accountId: AccountId,
        parentResourceId: String?,
        resource: Resource,
        target: File,
        showNotification: Boolean,
        canceller: TransferCanceller,
    ) {
        val account = accountManager.listOfAccounts.firstOrNull { it.accountId == accountId }
            ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")
        target.parentFile?.mkdirs()
        if ((target.parentFile?.usableSpace ?: 0L) < resource.size) {
            throw SmartDriveException(ErrorType.GENERAL_NOT_ENOUGH_DISK_SPACE)
        }
        val part = File(target.path + ".part")
        try {
            account.smartDriveCommunicator.download(resource.resourceId, part)
            if (canceller.isCancelled) throw SmartDriveException(ErrorType.GENERAL, "download cancelled")
            if (!part.renameTo(target)) throw SmartDriveException(ErrorType.GENERAL, "cannot write $target")
            target.setLastModified(resource.modificationMillis)
        } finally {
            part.delete()
        }
    }
}

/*
 * Provides a local file for a cloud resource, using a copy already on disk and otherwise
 * downloading one. Downloads run on a background thread while the calling thread blocks on the
 * result, and the provider's CancellationSignal is wired to both the transfer canceller and the
 * future.
 */
package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.os.CancellationSignal

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.transfer.network.TransferCanceller
import com.meltarix.portal.android.onlinestorage.utils.FileDownloaderForExternalOpening
import com.meltarix.portal.android.onlinestorage.utils.FileUtilsWrapper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

import timber.log.Timber

class ResourceDownloader(
    private val networkUtils: NetworkUtils,
    private val fileDownloader: FileDownloaderForExternalOpening,
    private val fileUtil: FileUtilsWrapper
) {

    /**
     * A single thread means downloads run one at a time, so a second request waits until the first
     * finishes.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun createFileForResource(accountId: AccountId, resource: Resource, cancellationSignal: CancellationSignal?): File? {
        return fileUtil.getFileOnDisk(accountId, resource) ?: fileForRemoteResource(accountId, resource, cancellationSignal)
    }

    /**
     * Returns null when there is no active network, when the download fails, or when it is
     * cancelled.
     */
    private fun fileForRemoteResource(accountId: AccountId, resource: Resource, cancellationSignal: CancellationSignal?): File? {
        var result: File? = null
        if (networkUtils.hasActiveNetworkConnection()) {
            val targetFile = fileUtil.createLocalTargetFile(accountId, resource)
            val canceller = TransferCanceller()
            val api = executor.submit(Callable {
                fileDownloader.downloadData(accountId, resource.parentResourceId, resource, targetFile, false, canceller)
                targetFile
            })

            // Cancelling stops the transfer through the canceller and interrupts the task, which
            // makes api.get() throw CancellationException.
            cancellationSignal?.setOnCancelListener {
                canceller.cancel()
                if (!api.isCancelled) {
                    api.cancel(true)
                }
            }

            try {
                // Blocks the provider's calling thread until the download completes.
                result = api.get()
            } catch (e: ExecutionException) {
                // After a failure, the account's provider cache is cleared only when the cause is
                // a disk-space error. Every failure leaves result null.
                val smartDriveException = e.cause as? SmartDriveException
                if (smartDriveException?.type == ErrorType.GENERAL_NOT_ENOUGH_DISK_SPACE) {
                    fileUtil.cleanupDocsProviderCache(accountId)
                }
            } catch (e: CancellationException) {
                // A cancelled download leaves the result null, so the provider reports the file as not found.
                Timber.d("Download of %s cancelled", resource.resourceId)
            }
        } else {
            Timber.e("No internet to download the remote resource.")
        }
        return result
    }

}

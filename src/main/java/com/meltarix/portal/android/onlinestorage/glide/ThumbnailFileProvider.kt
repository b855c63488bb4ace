/*
 * Finds the account that holds a resource and has Glide download that account's thumbnail URL,
 * returning the resulting file. The account is the first one whose storage database has an entry
 * for the resource id. Each of these cases ends as FileNotFoundException with the resource id in
 * its message: no matching account, no URL, a failed download, or a cancel through the
 * CancellationSignal.
 */
package com.meltarix.portal.android.onlinestorage.glide

import android.content.Context
import android.os.CancellationSignal
import com.bumptech.glide.Glide
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

/** The thumbnail of a resource as a file in Glide's disk cache, fetched with the header of the account that holds it; blocks. */
class ThumbnailFileProvider(private val context: Context) {

    /**
     * Waits on Glide's future, so it must run off the main thread, where Glide's get refuses to
     * block; width is passed to thumbnailUrl unchanged.
     */
    fun getThumbnailAsFile(resource: Resource, width: Int, signal: CancellationSignal?): File {
        val component = ComponentProvider.getApplicationComponent()
        // Accounts are tried in list order, so if two accounts hold the same resource id the first
        // one listed is used.
        val account = component.onlineStorageAccountManager.listOfAccounts
            .firstOrNull { component.storageDatabase.resource(it.accountId.toString(), resource.resourceId) != null }
        val url = account?.smartDriveCommunicator?.thumbnailUrl(resource, width)
            ?: throw FileNotFoundException("No thumbnail for ${resource.resourceId}")
        val future = Glide.with(context).asFile().load(url).submit()
        // Cancelling the signal cancels the future, which makes get throw the
        // CancellationException handled below.
        signal?.setOnCancelListener { future.cancel(true) }
        return try {
            future.get()
        } catch (e: ExecutionException) {
            // ExecutionException wraps the load failure; only the cause's message is kept, and it
            // prints as null when the cause has none.
            throw FileNotFoundException("Thumbnail of ${resource.resourceId} failed: ${e.cause?.message}")
        } catch (e: CancellationException) {
            throw FileNotFoundException("Thumbnail of ${resource.resourceId} cancelled")
        }
    }
}

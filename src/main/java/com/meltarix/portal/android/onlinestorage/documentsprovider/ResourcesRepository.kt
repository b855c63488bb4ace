/*
 * Supplies folder listings and single resources for the documents provider. getDirectoryContents
 * answers from StorageDatabase at once. If that account's folder has not been refreshed within the
 * interval, it also queues a fetch on one background thread, which replaces the stored children
 * and then notifies the caller's URI. lastRefresh is shared by callers and that worker.
 * getResource always asks the server and writes the answer back to the database.
 */
package com.meltarix.portal.android.onlinestorage.documentsprovider

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * The resources of every storage account for the documents provider. A folder's content comes from
 * the database at once; a folder not refreshed lately is then fetched from the server in the
 * background, and the notification URI of the query hears when it is stored.
 */
class ResourcesRepository(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
) {
    /**
     * A single thread runs refreshes one at a time in submission order, so two replaceChildren
     * calls never overlap.
     */
    private val refreshExecutor = Executors.newSingleThreadExecutor()
    /**
     * Holds the start time of the last refresh per "accountId/resourceId" key; it is concurrent
     * because both callers and the worker change it.
     */
    private val lastRefresh = ConcurrentHashMap<String, Long>()

    fun getDirectoryContents(notificationUri: Uri, accountId: String, resourceId: String, sortOrder: String?): List<Resource> {
        val key = "$accountId/$resourceId"
        val now = System.currentTimeMillis()
        // An absent key counts as 0, so a folder's first query always refreshes. With a stamp at
        // 100,000 ms, a query at 125,000 gives 25,000, which is not over 30,000, so nothing is
        // queued; at 130,001 a fetch is queued.
        if (now - (lastRefresh[key] ?: 0L) > REFRESH_INTERVAL_MILLIS) {
            // The stamp is set before queuing, so further queries within the interval don't queue
            // another fetch while this one waits.
            lastRefresh[key] = now
            // The account is resolved here on the calling thread, so an unknown id throws
            // SmartDriveException from this method rather than in the worker.
            val communicator = account(accountId).smartDriveCommunicator
            refreshExecutor.execute {
                try {
                    database.replaceChildren(accountId, resourceId, communicator.getChildren(resourceId))
                    // The URI is notified only after the rows are written, so a re-query reads the
                    // new children.
                    context.contentResolver.notifyChange(notificationUri, null)
                } catch (e: SmartDriveException) {
                    // Dropping the stamp lets the next query retry at once instead of waiting out
                    // the interval.
                    lastRefresh.remove(key)
                    Timber.w(e, "Refreshing %s failed", resourceId)
                }
            }
        }
        return sorted(database.children(accountId, resourceId), sortOrder)
    }

    fun isRoot(resourceId: String) = resourceId == SmartDriveCommunicator.getAliases().root

    fun getResourceFromDb(accountId: String, resourceId: String): Resource? = database.resource(accountId, resourceId)

    /** The resource as the server has it now; it is stored too. */
    fun getResource(accountId: String, resourceId: String): Result<Resource> = try {
        // Any exception, an unknown account included, comes back as Result.Error instead of being
        // thrown.
        Result.Success(account(accountId).smartDriveCommunicator.getResource(resourceId).also { database.putResource(accountId, it) })
    } catch (e: Exception) {
        Result.Error(e)
    }

    private fun account(accountId: String): OnlineStorageAccount =
        accountManager.listOfAccounts.firstOrNull { it.accountId.toString() == accountId }
            ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")

    /** Sorts by "name", "modificationMillis" or "size", "ASC" or "DESC"; without an order the folder's own applies. */
    private fun sorted(resources: List<Resource>, sortOrder: String?): List<Resource> {
        // Splits on one space: "size DESC" gives column "size" and direction "DESC". A null order
        // keeps the database's order.
        val (column, direction) = sortOrder?.split(' ') ?: return resources
        val comparator: Comparator<Resource> = when (column) {
            "name" -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
            "modificationMillis" -> compareBy { it.modificationMillis }
            "size" -> compareBy { it.size }
            else -> return resources
        }
        // Only the exact text "DESC" reverses, so "desc" or "ASC" sort ascending. sortedWith is
        // stable, so ties keep database order; null names compare as "" and come first ascending.
        return resources.sortedWith(if (direction == "DESC") comparator.reversed() else comparator)
    }

    private companion object {
        const val REFRESH_INTERVAL_MILLIS = 30_000L
    }
}

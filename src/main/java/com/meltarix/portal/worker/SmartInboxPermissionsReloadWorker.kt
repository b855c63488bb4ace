/*
 * Reloads Smart Inbox permissions for one account through WorkManager's multi-process API.
 * Enqueuer stores the account id in the input data and schedules a one-time request that waits for
 * a network connection. When the work runs, createWork maps the id to an account uuid and passes
 * it to the permission store. The store's Boolean result becomes success or failure, and this
 * worker never asks for a retry.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import androidx.work.multiprocess.RemoteWorkManager
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SmartInboxPermissionsReloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) :
    RxWorker(appContext, workerParams) {

    @Inject
    lateinit var smartInboxPermissionStore: SmartInboxPermissionStore

    @Inject
    lateinit var preferences: Preferences

    /**
     * Fields are injected at construction, so both are set before WorkManager calls createWork.
     */
    init {
        ComponentProvider.getApplicationComponent().inject(this@SmartInboxPermissionsReloadWorker)
    }

    override fun createWork(): Single<Result> {
        // If the key is missing, the fallback -333 is used; any id without a stored account fails
        // at once and never reaches the store.
        val accountId = inputData.getLong(KEY_ACCOUNT_ID, -333)
        val accountUuid = preferences.getAccount(accountId)?.uuid
        return if (accountUuid == null) {
            Single
                .just(Result.failure())
        } else {
            smartInboxPermissionStore.reloadPermissions(accountUuid)
                .map(Companion::toWorkResult)
                .subscribeOn(Schedulers.io())
        }
    }

    companion object {
        private const val KEY_ACCOUNT_ID = "account.id"
        private const val TAG = "SmartInboxPermissionsUpdateWorker"
        private fun toWorkResult(result: Boolean): Result {
            return when (result) {
                true -> {
                    Result.success()
                }
                false -> {
                    Result.failure()
                }
            }
        }
    }

    class Enqueuer(private val context: Context) {

        fun enqueue(accountId: Long) {
            // Negative ids return silently, before the breadcrumb, so nothing is logged or
            // scheduled for them.
            if (accountId <= -1L) {
                return
            }

            ComponentProvider.getApplicationComponent().getCrashManager()
                .addBreadcrumb(GenericBreadcrumb(message = "Scheduling: $TAG", category = "Worker"))
            val networkConstraints =
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                .putLong(KEY_ACCOUNT_ID, accountId)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(SmartInboxPermissionsReloadWorker::class.java)
                .setConstraints(networkConstraints)
                .setInputData(inputData)
                .build()

            // The unique name is TAG plus the id, e.g. SmartInboxPermissionsUpdateWorker.42;
            // REPLACE cancels a pending request for the same account and enqueues the new one.
            RemoteWorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "${TAG}.${accountId}",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
        }
    }
}

/*
 * Fetches tracking consents for one account through WorkManager's multi-process API. Enqueuer
 * stores the id under KEY_ACCOUNT_ID and schedules a one-time request that needs a network
 * connection and may be delayed. doWork reads the id back and calls TracoConsentUpdater on the IO
 * dispatcher. A negative id ends in failure, and an updater exception asks for a retry.
 */
package com.meltarix.portal.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.multiprocess.RemoteWorkManager
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.consents.TracoConsentUpdater
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TracoUpdateWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    @Inject
    internal lateinit var preferences: Preferences

    @Inject
    internal lateinit var featureManager: FeatureManager

    @Inject
    internal lateinit var tracoConsentUpdater: TracoConsentUpdater

    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    /**
     * A breadcrumb is added on every run, including retries, before the id is checked.
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            ComponentProvider.getApplicationComponent().getCrashManager()
                .addBreadcrumb(GenericBreadcrumb(message = "Running the: $TAG", category = "Worker"))
            try {
                // If the key is missing, the fallback -1 fails the check below, so the work fails
                // for good rather than retrying.
                val accountId = inputData.getLong(KEY_ACCOUNT_ID, -1)
                if (accountId > -1) {
                    tracoConsentUpdater.getTracoConsents(accountId)
                    Result.success()
                } else {
                    Result.failure()
                }
            } catch (exception: Exception) {
                Timber.w(exception, "failed to request traco, lets retry")
                Result.retry()
            }
        }
    }

    class Enqueuer(private val context: Context) {

        /**
         * JvmOverloads lets Java callers use enqueue(accountId) with zero delay. The id is not
         * checked here; a negative id is rejected only when doWork runs.
         */
        @JvmOverloads
        fun enqueue(
            accountId: Long,
            initialDelayMinutes: Long = 0L
        ) {
            ComponentProvider.getApplicationComponent().getCrashManager()
                .addBreadcrumb(GenericBreadcrumb(message = "Scheduling: $TAG", category = "Worker"))
            val networkConstraints =
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val inputData = Data.Builder()
                .putLong(KEY_ACCOUNT_ID, accountId)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(TracoUpdateWorker::class.java)
                .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
                .setConstraints(networkConstraints)
                .setInputData(inputData)
                .build()

            // REPLACE cancels a pending request with the same name and restarts the delay. For
            // example, enqueueDelayed at minute 0 and then enqueue at minute 2 leaves only the
            // immediate request.
            RemoteWorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "${TAG}.${accountId}",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
        }

        fun enqueueDelayed(accountId: Long) {
            // This applies a five-minute delay through the shared path, so it also replaces a
            // pending request.
            enqueue(accountId, 5L)
        }
    }

    companion object {
        private const val KEY_ACCOUNT_ID = "account.id"
        private const val TAG = "TracoUpdateWorker"
    }
}

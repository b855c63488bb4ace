/*
 * Schedules and runs retries of stored operation queues through WorkManager. Scheduler queues a
 * one-off job named after the queue's store name and passes that name as input; doWork reads the
 * name back and asks the application component for that queue, then runs it.
 */
package com.meltarix.portal.queue

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.android.mail.operationqueue.RetryScheduler
import com.meltarix.portal.injection.ComponentProvider
import java.util.concurrent.TimeUnit

/** Runs an operation queue again after an operation asked to be retried. */
class OperationQueueRetryWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // after a restart the component creates the queue anew, with its stored operations
        ComponentProvider.getApplicationComponent().getOperationQueue(inputData.getString(KEY_STORE_NAME)!!)?.execute()
        return Result.success()
    }

    /** Retries a queue after [RETRY_DELAY_SECONDS], with a network connection when the operation needs one. */
    class Scheduler(private val context: Context) : RetryScheduler {
        override fun scheduleRetry(operationQueue: OperationQueue, scheduleForInternet: Boolean) {
            val storeName = operationQueue.configuration.storeName
            // CONNECTED holds the job until some network is up; NOT_REQUIRED lets it run once the
            // delay has passed.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (scheduleForInternet) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED)
                .build()
            // One job per store name: REPLACE drops a retry still waiting for the same queue, so
            // each new failure restarts the 30-second delay instead of piling up jobs.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "operation_queue_retry.$storeName",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<OperationQueueRetryWorker>()
                    .setInputData(workDataOf(KEY_STORE_NAME to storeName))
                    .setConstraints(constraints)
                    .setInitialDelay(RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                    .build(),
            )
        }
    }

    private companion object {
        const val KEY_STORE_NAME = "storeName"
        const val RETRY_DELAY_SECONDS = 30L
    }
}

/*
 * Runs the poll controller's reschedule once, as one-off background work under a unique name.
 */
package com.meltarix.portal.poll

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.injection.ComponentProvider

class ReschedulePollWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        ComponentProvider.getApplicationComponent().pollController.reschedulePoll()
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // REPLACE cancels a reschedule job still queued under this name and queues the new
            // one, so only one waits at a time.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<ReschedulePollWorker>().build())
        }
    }

    private companion object {
        const val NAME = "mail_poll_reschedule"
    }
}

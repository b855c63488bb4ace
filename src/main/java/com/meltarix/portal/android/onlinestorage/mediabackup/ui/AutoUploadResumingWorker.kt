/*
 * Runs resumeAutoUpload from a periodic job named WORK_NAME. Enqueuer starts the job when the
 * backup pauses or still lacks the permission, and cancels it once the backup resumes. Only the
 * name ties enqueue and cancel together.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.ui

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import java.util.concurrent.TimeUnit

/** Resumes a paused automatic backup once the app may read the media again; while it may not, it checks again later. */
class AutoUploadResumingWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    /**
     * resumeAutoUpload returns at once when nothing is paused, and enqueues again while the
     * permission is missing. The run reports success in every case.
     */
    override fun doWork(): Result {
        ComponentProvider.getApplicationComponent().autoUploadManager.resumeAutoUpload()
        return Result.success()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // The job repeats every 15 minutes, and its first run is also 15 minutes after it is
            // enqueued.
            val request = PeriodicWorkRequest.Builder(AutoUploadResumingWorker::class.java, 15, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES).build()
            // KEEP leaves a job that is already scheduled as it is, so repeated calls neither add
            // a second job nor restart its timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        /**
         * resumeAutoUpload calls this after clearing the paused flag.
         */
        fun cancel() {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    companion object {
        const val WORK_NAME = "cloud_auto_upload_resuming"
    }
}

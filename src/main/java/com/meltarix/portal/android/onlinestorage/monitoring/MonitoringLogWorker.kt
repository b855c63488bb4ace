/*
 * Moves monitoring entries from local JSON files to the server. doWork joins the texts of the
 * files that MonitoringLogStore lists into one array for a single POST. Only after a 2xx reply
 * does it delete exactly the files it read. Entries stored during a send are not in that list, so
 * they wait for a later run. Enqueuer chains runs under one unique work name.
 */
package com.meltarix.portal.android.onlinestorage.monitoring

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * Sends the stored monitoring entries, as one JSON array, to `<monitoring URL>/entries` and drops
 * them once the endpoint took them; tries again later when that fails.
 */
class MonitoringLogWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    override fun doWork(): Result {
        val store = MonitoringLogStore(applicationContext)
        val files = store.entries()
        // With nothing stored, the run succeeds without any network call.
        if (files.isEmpty()) return Result.success()
        val url = MonitoringConfig(applicationContext).serverUrl?.toHttpUrlOrNull()?.resolve("entries") ?: return Result.retry()
        // Each file holds one JSON object, so joining with commas inside brackets yields a valid
        // array; files {a} and {b} give [{a},{b}].
        val body = files.joinToString(",", "[", "]") { it.readText() }.toRequestBody(JSON)
        return try {
            // use closes the response. A non-2xx status is turned into an IOException, so it takes
            // the same retry path as a network failure.
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            }
            // Deletes only the files sent in this request, leaving any written since.
            files.forEach { it.delete() }
            Result.success()
        } catch (e: IOException) {
            // Only the count is logged, not the entries themselves.
            Timber.w(e, "Sending %d monitoring entries failed", files.size)
            Result.retry()
        }
    }

    /** Schedules a sending after any that waits; each sends all the entries stored by then. */
    class Enqueuer(private val context: Context) {
        fun enqueue() {
            // APPEND_OR_REPLACE queues this run after a pending one, and replaces a chain whose
            // earlier work failed or was cancelled.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, OneTimeWorkRequest.from(MonitoringLogWorker::class.java))
        }
    }

    private companion object {
        const val WORK_NAME = "cloud_monitoring_log"
        val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * One HTTP client is shared by every run of the worker in the process.
         */
        val client = OkHttpClient()
    }
}

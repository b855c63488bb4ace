/*
 * Runs the periodic mail poll through WorkManager and notifies of new mail afterwards. doWork
 * takes each account's last check time, runs the poll, then reads the times again; an account
 * whose time changed gets notified of mail since its old time. Enqueuer schedules and cancels the
 * one named periodic job.
 */
package com.meltarix.portal.poll

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.meltarix.portal.injection.ComponentProvider
import java.util.concurrent.TimeUnit

class PollWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val component = ComponentProvider.getApplicationComponent()
        // Taken before the poll, because the comparison after it needs each account's time from
        // before.
        val lastChecked = component.preferences.accounts.associate { it.id to it.getmLastAutomaticCheckTime() }
        component.pollController.poll()
        // the accounts that the poll has checked tell of what came since their previous check
        component.preferences.accounts.forEach { account ->
            lastChecked[account.id]?.takeIf { it != account.getmLastAutomaticCheckTime() }
                ?.let { component.messageNotificationBuilder.showNewMails(account, it) }
        }
        return Result.success()
    }

    /**
     * enqueue and cancel share NAME, so cancel stops what enqueue scheduled.
     */
    class Enqueuer(private val context: Context) {
        fun enqueue(intervalSeconds: Int) {
            // UPDATE keeps one job under NAME and updates its interval instead of adding a second
            // job.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                // the first check one interval after scheduling: a new account has just been synced
                PeriodicWorkRequestBuilder<PollWorker>(intervalSeconds.toLong(), TimeUnit.SECONDS)
                    .setInitialDelay(intervalSeconds.toLong(), TimeUnit.SECONDS).build(),
            )
        }

        fun cancel() {
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
        }
    }

    private companion object {
        const val NAME = "mail_poll"
    }
}

package com.meltarix.portal.worker

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.meltarix.portal.injection.ComponentProvider

class RefreshFolderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val component = ComponentProvider.getApplicationComponent()
        val accountId = inputData.getLong(KEY_ACCOUNT_ID, -1)
        val checkTime = System.currentTimeMillis()
        val refreshed = component.mailRefresherProvider.getRefresher(accountId, inputData.getLong(KEY_FOLDER_ID, -1), 7, true, false).refresh()
        if (refreshed) component.messageNotificationBuilder.showNewMails(accountId, checkTime)
        return if (refreshed) Result.success() else Result.retry()
    }

    class Enqueuer(private val context: Context) {
        fun enqueue(accountId: Long, folderId: Long) {
            WorkManager.getInstance(context).enqueue(
                OneTimeWorkRequestBuilder<RefreshFolderWorker>()
                    .setInputData(workDataOf(KEY_ACCOUNT_ID to accountId, KEY_FOLDER_ID to folderId))
                    .build()
            )
        }
    }

    private companion object {
        const val KEY_ACCOUNT_ID = "accountId"
        const val KEY_FOLDER_ID = "folderId"
    }
}

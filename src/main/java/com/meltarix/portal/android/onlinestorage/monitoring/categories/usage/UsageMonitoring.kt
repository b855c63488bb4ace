/*
 * Records a usage event for a given location, but only when monitoring is enabled. The location is
 * wrapped in UsageInfo and used to build a monitoring context with MonitoringContextProvider. That
 * context is stored in MonitoringLogStore under the USAGE category, and MonitoringLogWorker is
 * then enqueued. The work runs on the RxJava io scheduler as fire-and-forget, and only
 * JsonProcessingException failures are reported as handled crashes.
 */
package com.meltarix.portal.android.onlinestorage.monitoring.categories.usage

import android.annotation.SuppressLint
import android.content.Context
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.core.JsonProcessingException
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.monitoring.MonitoringLogStore
import com.meltarix.portal.android.onlinestorage.monitoring.MonitoringLogWorker
import com.meltarix.portal.android.onlinestorage.monitoring.context.Category
import com.meltarix.portal.android.onlinestorage.monitoring.context.MonitoringContextProvider
import dagger.Reusable
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

@Reusable
class UsageMonitoring(
    private val applicationContext: Context,
    private val monitoringContextProvider: MonitoringContextProvider,
    private val monitoringConfig: MonitoringConfig,
    private val monitoringLogStore: MonitoringLogStore
) {

    /**
     * The Disposable returned by subscribe is dropped, so the work cannot be cancelled and this
     * method returns before anything is stored.
     */
    @SuppressLint("CheckResult")
    fun trackUsage(location: Location) {
        Completable.fromAction {

            // The flag is read when the action runs on the io thread, not at call time; if it is
            // false, the Completable completes without storing or enqueuing anything.
            if (monitoringConfig.isMonitoringEnabled) {
                val usageInfo = UsageInfo(location)
                val contextBuilder = monitoringContextProvider.getContextBuilder(applicationContext.getString(R.string.cloud_device_class), usageInfo)
                val encodedContext = monitoringLogStore.add(contextBuilder.build(), Category.USAGE)
                // The worker is enqueued only after add returns, so an exception from add means no
                // worker is scheduled.
                MonitoringLogWorker.Enqueuer(applicationContext).enqueue()

                Timber.i("Just created a monitoring of usage: $encodedContext")
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                Timber.i("usage monitoring creation succeeded")
            }, {
                // Errors of any other type are swallowed without logging.
                if (it is JsonProcessingException) {
                    CrashInfo.submitHandledCrash(it)
                }
            })
    }

    enum class Location constructor(@get:JsonValue val value: String) {
        BACKUP("Backup"),
        APPLICATION_VISIBLE("ApplicationVisible");
    }

}

package com.meltarix.portal.trackingcrashes

import android.app.Application
import androidx.preference.PreferenceManager
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import timber.log.Timber

/** The crash-tracking part of the remote configuration (its section carries no settings yet). */
class CrashTrackingConfigBlock

/**
 * Reports errors that the app caught: each is logged with the breadcrumbs left before it, and its
 * time is kept, so that the feedback dialog waits after a crash.
 */
class CrashManager(private val application: Application, private val configBlock: CrashTrackingConfigBlock) {
    private val breadcrumbs = ArrayDeque<GenericBreadcrumb>()

    @Synchronized
    fun addBreadcrumb(breadcrumb: GenericBreadcrumb) {
        if (breadcrumbs.size == MAX_BREADCRUMBS) breadcrumbs.removeFirst()
        breadcrumbs.addLast(breadcrumb)
    }

    fun addBreadcrumb(breadcrumb: com.meltarix.portal.trackingcrashes.GenericBreadcrumb) =
        addBreadcrumb(GenericBreadcrumb(breadcrumb.message, breadcrumb.category))

    @Synchronized
    fun submitHandledCrash(throwable: Throwable, reason: String) {
        Timber.e(throwable, "%s (after %s)", reason, breadcrumbs.joinToString { it.category + ": " + it.message })
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putLong(LAST_CRASH_TIME, System.currentTimeMillis()).apply()
    }

    private companion object {
        const val MAX_BREADCRUMBS = 20
        const val LAST_CRASH_TIME = "preference_crash_manager_last_crash_time"
    }
}

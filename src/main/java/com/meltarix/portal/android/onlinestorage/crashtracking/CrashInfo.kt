package com.meltarix.portal.android.onlinestorage.crashtracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb
import timber.log.Timber

/** The module's crash-report notes: breadcrumbs and handled errors go to the log. */
object CrashInfo {
    @JvmStatic
    fun addBreadcrumb(breadcrumb: GenericBreadcrumb) = Timber.i("[%s] %s", breadcrumb.category, breadcrumb.message)

    @JvmStatic
    @JvmOverloads
    fun submitHandledCrash(throwable: Throwable, message: String? = null) = Timber.e(throwable, message)
}

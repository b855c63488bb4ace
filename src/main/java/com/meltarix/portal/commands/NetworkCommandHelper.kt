package com.meltarix.portal.commands

import com.meltarix.portal.android.lib.RequestException
import timber.log.Timber

/** What the commands do with a failed request. */
object NetworkCommandHelper {
    /** Logs a request that did not reach the server; the caller records the failure. */
    @JvmStatic
    fun handleRequestException(exception: RequestException) {
        Timber.w(exception.innerException, "Request failed: %s", exception.message)
    }
}

/*
 * Logs a failed request as a Timber warning, with its message and its inner exception attached.
 */
package com.meltarix.portal.commands

import com.meltarix.portal.android.lib.RequestException
import timber.log.Timber

object NetworkCommandHelper {
    @JvmStatic
    fun handleRequestException(exception: RequestException) {
        Timber.w(exception.innerException, "Request failed: %s", exception.message)
    }
}

/*
 * Reports a monitoring event by logging its name and message as a Timber warning.
 */
package com.meltarix.portal.appmon

import timber.log.Timber

enum class AppMonEvents { MAIL_DOWNLOAD_FAILED }

class MailAppMonProxy {
    fun sendEvent(event: AppMonEvents, message: String) {
        Timber.w("AppMon %s: %s", event, message)
    }
}

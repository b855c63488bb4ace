package com.meltarix.portal.appmon

import timber.log.Timber

/** Events for the app monitoring. */
enum class AppMonEvents { MAIL_DOWNLOAD_FAILED }

/** Reports events to the app monitoring; here they go to the log, as no monitoring service is set up. */
class MailAppMonProxy {
    fun sendEvent(event: AppMonEvents, message: String) {
        Timber.w("AppMon %s: %s", event, message)
    }
}

package com.meltarix.portal.notifications

import android.app.NotificationManager
import android.content.Context

/** Removes the app's notifications when the user looks at the mails they told of. */
class NotificationCanceler(context: Context) {
    private val notificationManager = context.getSystemService(NotificationManager::class.java)

    /** Cancels every active notification except those whose tag contains one of [tags]. */
    fun cancelAllNotificationExceptContainingTag(vararg tags: String) {
        notificationManager.activeNotifications
            .filterNot { notification -> tags.any { notification.tag?.contains(it) == true } }
            .forEach { notificationManager.cancel(it.tag, it.id) }
    }
}

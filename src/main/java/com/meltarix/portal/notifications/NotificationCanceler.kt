/*
 * Cancels this app's active notifications except those whose tag contains one of the given
 * strings.
 */
package com.meltarix.portal.notifications

import android.app.NotificationManager
import android.content.Context

class NotificationCanceler(context: Context) {
    private val notificationManager = context.getSystemService(NotificationManager::class.java)

    fun cancelAllNotificationExceptContainingTag(vararg tags: String) {
        // A null tag matches nothing, so notifications without a tag are cancelled too; with no
        // tags given, all are cancelled.
        notificationManager.activeNotifications
            .filterNot { notification -> tags.any { notification.tag?.contains(it) == true } }
            .forEach { notificationManager.cancel(it.tag, it.id) }
    }
}

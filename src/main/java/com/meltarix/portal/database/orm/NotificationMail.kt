/*
 * Mail data for a notification. fromNotificationMail copies a NotificationMailView field by field,
 * taking receivedAt from the view's syncedAt.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.NotificationMailView

data class NotificationMail(
    val mailId: Long,
    val accountId: Long,
    val folderId: Long,
    val subject: String?,
    val sender: String,
    val preview: String?,
    val receivedAt: Long,
) {
    companion object {
        @JvmStatic
        fun fromNotificationMail(view: NotificationMailView) =
            NotificationMail(view.id, view.accountId, view.folderId, view.subject, view.sender, view.preview, view.syncedAt)
    }
}

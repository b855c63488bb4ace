/*
 * Cancels the share notification that was posted with the tag "accountId/resourceId" and the fixed
 * id. A notification with another tag or id is left alone.
 */
package com.meltarix.portal.android.onlinestorage.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

class ShareNotificationsManager(private val context: Context) {
    fun dismissNotification(accountId: AccountId, resourceId: String) =
        NotificationManagerCompat.from(context).cancel("$accountId/$resourceId", NOTIFICATION_ID)

    private companion object {
        const val NOTIFICATION_ID = 4711
    }
}

/*
 * Marks one stored inbox ad as read: doWork loads the row for the uid given at construction, saves
 * the flag, then notifies the module adapter and passes the row's click-tracking URL to
 * trackCustomUrl.
 */
package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.mail.maillist.MailListModuleAdapter

class TrackInboxAdRead(
    private val moduleAdapter: MailListModuleAdapter,
    private val inboxAdDao: InboxAdDao,
    private val nmaUid: String,
) {
    fun doWork() {
        val inboxAdData = inboxAdDao.getInboxAdByUuid(nmaUid)
        // An unknown uid changes nothing and tracks nothing.
        if (inboxAdData != null) {
            inboxAdData.isRead = true
            inboxAdDao.update(inboxAdData)
            moduleAdapter.markInboxAdAsRead(nmaUid)
            moduleAdapter.trackCustomUrl(inboxAdData.clickTrackingUrl)
        }
    }
}

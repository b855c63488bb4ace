/*
 * Opens a tapped mail list item. Ordinary mails go straight to the message view on the calling
 * thread. Inbox ads are looked up and marked read on one shared background thread. Their content
 * URL, if any, is then opened with a VIEW intent on the UI thread.
 */
package com.meltarix.portal.ui.maillist.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.TrackInboxAdRead
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListInboxAdItem
import java.util.concurrent.Executors

class MailListClickExecutor(
    private val moduleAdapter: dagger.Lazy<MailListModuleAdapter>,
    private val inboxAdDao: InboxAdDao,
) : MailListItemClickExecutor {

    override fun openItem(item: MailListContentItem, activity: Activity, mailFilter: Set<MailFilter>, snackbarContainer: View?, folderType: Int) {
        if (item !is MailListInboxAdItem) {
            Interactions.startViewMessage(activity, item.accountId, item.folderId, item.id, "", mailFilter, emptyList(), true)
            return
        }
        BACKGROUND.execute {
            // The URL is read before the ad is marked read, and both database steps stay off the
            // main thread.
            val contentUrl = inboxAdDao.getInboxAdByUuid(item.uuid)?.contentUrl
            TrackInboxAdRead(moduleAdapter.get(), inboxAdDao, item.uuid).doWork()
            // An ad with no stored row or an empty URL is only tracked, and nothing is opened.
            if (!contentUrl.isNullOrEmpty()) {
                activity.runOnUiThread { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(contentUrl))) }
            }
        }
    }

    private companion object {
        /**
         * One single-thread executor is shared by all instances, so ad clicks are handled one at a
         * time, in click order.
         */
        val BACKGROUND = Executors.newSingleThreadExecutor()
    }
}

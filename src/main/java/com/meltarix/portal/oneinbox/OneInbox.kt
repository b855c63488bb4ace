/*
 * Defines a tracker section for smart category clicks and a helper that stamps a folder's last
 * visit date with the current wall-clock time.
 */
package com.meltarix.portal.oneinbox

import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.database.room.dao.FolderDao

enum class OneInboxTrackerSections : TrackerSection {
    MAIL_LIST_SMART_CATEGORY_CLICK,
}

class FolderLastVisitDateUpdater(private val folderDao: FolderDao) {
    fun update(accountId: Long, folderId: Long) {
        folderDao.updateFolderLastVisitDate(folderId, System.currentTimeMillis())
    }
}

package com.meltarix.portal.oneinbox

import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.database.room.dao.FolderDao

/** The pixels of the one-inbox categories. */
enum class OneInboxTrackerSections : TrackerSection {
    MAIL_LIST_SMART_CATEGORY_CLICK,
}

/** Remembers when the user last looked at a folder; the categories count the mails since then as new. */
class FolderLastVisitDateUpdater(private val folderDao: FolderDao) {
    fun update(accountId: Long, folderId: Long) {
        folderDao.updateFolderLastVisitDate(folderId, System.currentTimeMillis())
    }
}

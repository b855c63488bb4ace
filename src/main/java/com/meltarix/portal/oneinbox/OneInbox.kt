package com.meltarix.portal.oneinbox

import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.database.repositories.FolderRepository

/** The pixels of the one-inbox categories. */
enum class OneInboxTrackerSections : TrackerSection {
    MAIL_LIST_SMART_CATEGORY_CLICK,
}

/** Remembers when the user last looked at a folder; the categories count the mails since then as new. */
class FolderLastVisitDateUpdater(private val folderRepository: FolderRepository) {
    fun update(accountId: Long, folderId: Long) {
        folderRepository.updateLastVisitDate(folderId, System.currentTimeMillis())
    }
}

package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.view.View
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

/** The actions on selected mails; a folder supports a subset of them. */
enum class MailListAction {
    READ,
    MOVE,
    SPAM,
    FORWARD,
    REPLY,
    STAR,
    SELECT_ALL,
}

/** Deletes mails of a folder, and brings deleted ones back. */
interface MailsDeleteActionHandler {
    suspend fun deleteMails(ids: Set<Long>, accountId: Long)

    /** Puts [ids] back into [folderId]; [starredIds] get their star again. */
    suspend fun undoDeletion(ids: List<Long>, folderId: Long, starredIds: List<Long>)
}

/** Reads the rows of a folder. */
interface MailListGetter {
    fun getMailListMailItems(
        accountId: Long,
        folderUpdate: MailListAdapterFolderUpdate,
        projection: Array<String>,
        filters: Set<MailFilter>,
        limit: Int,
    ): List<MailListMailItem>
}

/** Opens a tapped row. */
fun interface MailListItemClickExecutor {
    fun openItem(item: MailListContentItem, activity: Activity, mailFilter: Set<MailFilter>, snackbarContainer: View?, folderType: Int)
}

/*
 * Declares the action-mode actions and the per-folder contracts for deleting with undo, reading
 * list items and opening a clicked item. MailListActionProvider picks a delete handler and a
 * getter per folder type.
 */
package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.view.View
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

enum class MailListAction {
    READ,
    MOVE,
    SPAM,
    FORWARD,
    REPLY,
    STAR,
    SELECT_ALL,
}

interface MailsDeleteActionHandler {
    suspend fun deleteMails(ids: Set<Long>, accountId: Long)

    /**
     * Gets the original folder and the ids that were starred, so a handler can restore both.
     */
    suspend fun undoDeletion(ids: List<Long>, folderId: Long, starredIds: List<Long>)
}

interface MailListGetter {
    /**
     * In MailsGetter, a limit of zero or less means no limit.
     */
    fun getMailListMailItems(
        accountId: Long,
        folderUpdate: MailListAdapterFolderUpdate,
        projection: Array<String>,
        filters: Set<MailFilter>,
        limit: Int,
    ): List<MailListMailItem>
}

/**
 * A fun interface, so a lambda can serve as the click executor.
 */
fun interface MailListItemClickExecutor {
    fun openItem(item: MailListContentItem, activity: Activity, mailFilter: Set<MailFilter>, snackbarContainer: View?, folderType: Int)
}

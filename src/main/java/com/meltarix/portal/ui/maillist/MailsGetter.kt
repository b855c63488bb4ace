/*
 * Reads one folder's visible mails from the repository synchronously and maps them to list items.
 */
package com.meltarix.portal.ui.maillist

import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class MailsGetter(private val mailListRepository: MailListRepository) : MailListGetter {
    override fun getMailListMailItems(
        accountId: Long,
        folderUpdate: MailListAdapterFolderUpdate,
        projection: Array<String>,
        filters: Set<MailFilter>,
        limit: Int,
    ): List<MailListMailItem> = runBlocking {
        // runBlocking blocks the caller's thread until the flow's first emission. take runs after
        // the type filter, so the limit counts emails only: a limit of 3 keeps the first three
        // emails, while 0 or a negative value keeps all of them.
        mailListRepository.getVisibleMailsFlowByFolder(folderUpdate.folderId, filters).first()
            .filter { MessageType.isEmail(it.mailType) }
            .take(if (limit > 0) limit else Int.MAX_VALUE)
            .map { MailListMailItem(it.id, it.accountId, it.folderId, it.mailType, it.syncStatus) }
    }
}

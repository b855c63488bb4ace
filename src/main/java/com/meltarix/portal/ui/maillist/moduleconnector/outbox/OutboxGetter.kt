/*
 * Supplies the mail list with outbox entries for one account. It loads that account's queued mails
 * from the outbox repository and lets the converter map each one to a list item carrying the
 * folder id of the current folder update.
 */
package com.meltarix.portal.ui.maillist.moduleconnector.outbox

import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.converter.OutboxItemConverter

class OutboxGetter(
    private val outboxRepo: OutboxRepo,
    private val outboxItemConverter: OutboxItemConverter
) : MailListGetter {
    override fun getMailListMailItems(
        accountId: Long,
        folderUpdate: MailListAdapterFolderUpdate,
        projection: Array<String>,
        filters: Set<MailFilter>,
        limit: Int
    ): List<MailListMailItem> {
        // projection, filters and limit are not passed on, so the result depends only on the
        // account's outbox mails and the folder id.
        return outboxItemConverter.convertOutboxMailRepresentationToMailItem(
            outboxRepo.getMails(accountId), folderUpdate.folderId
        )
    }
}

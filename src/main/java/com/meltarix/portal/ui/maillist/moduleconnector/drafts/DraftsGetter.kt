/*
 * Supplies the mail list with draft entries for one account by loading that account's drafts from
 * the draft repository. It then hands them to the converter, which turns each draft and its
 * revisions into list items tagged with the current folder id.
 */
package com.meltarix.portal.ui.maillist.moduleconnector.drafts

import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.converter.DraftItemConverter

class DraftsGetter(
        private val draftItemConverter: DraftItemConverter,
        private val draftRepo: DraftRepo
) : MailListGetter {
    override fun getMailListMailItems(accountId: Long, folderUpdate: MailListAdapterFolderUpdate, projection: Array<String>, filters: Set<MailFilter>, limit: Int): List<MailListMailItem> {
        // Only accountId and folderUpdate.folderId are used; projection, filters and limit are not
        // passed on, so no caller filter or limit is applied here.
        return draftItemConverter.convertDraftWithRevisionsToMailItem(draftRepo.getDrafts(accountId), folderUpdate.folderId)
    }
}

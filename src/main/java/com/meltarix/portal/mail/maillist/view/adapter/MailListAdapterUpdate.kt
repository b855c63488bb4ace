/*
 * Carries what the mail list adapter needs for one refresh. newOneInboxMails adds up the new-mail
 * sender counts across all one-inbox folders, for example folders with 2 and 3 senders give 5.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem

data class MailListAdapterUpdate @JvmOverloads constructor(
    val newListItems: List<MailListItem>,
    val folderUpdate: MailListAdapterFolderUpdate,
    var pclMessage: PCLMessage? = null,
    val containsAds: Boolean,
    val oneInboxFolders: List<MailListFolderItem> = listOf()
) {
    fun newOneInboxMails() = oneInboxFolders.sumBy { it.newMailsSenders.size }
}

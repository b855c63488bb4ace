package com.meltarix.portal.ui

import com.meltarix.portal.mail.maillist.data.MailListItem

/** What the app-side list rows report: a tapped row and the folder-settings link. */
interface MailListItemActions {
    fun itemClicked(item: MailListItem, adapterPosition: Int)
    fun openFolderSettings()
}

/*
 * Callbacks a mail list uses when an item is tapped and to open folder settings.
 */
package com.meltarix.portal.ui

import com.meltarix.portal.mail.maillist.data.MailListItem

interface MailListItemActions {
    fun itemClicked(item: MailListItem, adapterPosition: Int)
    fun openFolderSettings()
}

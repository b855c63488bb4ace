/*
 * Collects in one interface every callback that a mail list row or header can raise: taps, checks,
 * long presses, stars, ad events and load more, as well as the attachment, empty-folder and
 * expiry-date listeners it extends. One implementation can therefore serve every item type.
 */
package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView

/**
 * Actions that can be performed on a MailListItem
 */
interface MailListItemActions :
    MailListAttachmentView.ClickListener,
    EmptyFolderHeaderView.OnEmptyFolderCLickListener,
    ExpireDaysHeaderView.OnChangeExpiryDateClickListener {
    fun itemStarredClicked(mailListUIItem: MailListMailItemNew, starred: Boolean)
    /**
     * This takes the general MailListItem, so taps on rows that are not mail also arrive here.
     */
    fun itemClicked(mailListUIItem: MailListItem, adapterPosition: Int)
    fun itemChecked(mailListUIItem: MailListMailItemNew)
    fun itemLongPressed(mailListUIItem: MailListMailItemNew, adapterPosition: Int)
    fun inboxAdDisplayed(mailListItem: MailListItem)
    fun inboxAdTrustedBrandClicked(currentItem: MailListInboxAdItemNew)
    fun loadMoreClicked()
}

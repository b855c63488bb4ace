package com.meltarix.portal.mail.maillist.data

/** A row of the mail list: a mail, an ad, a category or a promotion. */
abstract class MailListItem {
    abstract val id: Long
}

/** A row that stands for a message of a folder (a mail or an inbox ad). */
abstract class MailListContentItemNew : MailListItem() {
    abstract val accountId: Long
    abstract val folderId: Long
    abstract val mailType: String
}

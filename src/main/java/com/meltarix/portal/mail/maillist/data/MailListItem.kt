/*
 * Every list row has an id; content rows add account, folder and mail type.
 */
package com.meltarix.portal.mail.maillist.data

abstract class MailListItem {
    abstract val id: Long
}

abstract class MailListContentItemNew : MailListItem() {
    abstract val accountId: Long
    abstract val folderId: Long
    abstract val mailType: String
}

/*
 * The id, account, folder and mail type shared by every mail list row. There is one class for
 * mails, which adds a sync status, and two for ads, which carry their display or ad-unit data.
 */
package com.meltarix.portal.ui.maillist.data


interface MailListContentItem {
    val id: Long
    val accountId: Long
    val folderId: Long
    val mailType: String
}

class MailListMailItem(
    override val id: Long,
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    val syncStatus: Int,
) : MailListContentItem

class MailListInboxAdItem(
    override val id: Long,
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    val uuid: String,
    val optOutUri: String?,
    val iconUri: String?,
    val subject: String,
    val previewText: String,
    val isRead: Boolean,
    val sender: String,
    val avatarIconUri: String?,
    val contactColor: Int,
    val isFallback: Boolean,
) : MailListContentItem

/**
 * The constructor order differs from the other items: accountId comes first and id fourth, so
 * positional calls must follow this order.
 */
class MailListGoogleInboxAdItem(
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val nativeAd: Any?,
) : MailListContentItem

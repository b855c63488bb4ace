package com.meltarix.portal.ui.maillist.data


/** A message row as the app's click and delete actions take it. */
interface MailListContentItem {
    val id: Long
    val accountId: Long
    val folderId: Long
    val mailType: String
}

/** A mail of a folder, with the sync state of drafts and outbox mails. */
class MailListMailItem(
    override val id: Long,
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    val syncStatus: Int,
) : MailListContentItem

/** An in-house inbox ad. */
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

/** A Google native ad, with the loaded ad once there is one. */
class MailListGoogleInboxAdItem(
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val nativeAd: Any?,
) : MailListContentItem

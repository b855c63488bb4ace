/*
 * Room row of the mails table, which RoomMailProvider and the mail views read. Column names come
 * from annotations, MailContract constants or the field name itself. Equality and hashing compare
 * by value over one shared list of every persisted property. That list includes the four mutable
 * properties declared outside the constructor.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.database.room.contract.MailContract

/**
 * The unique index allows each remote mail id once per account. The same remote_id under two
 * account_uuid values gives two rows; under one account_uuid it conflicts.
 */
@Entity(tableName = "mails", indices = [Index(value = ["remote_id", "account_uuid"], unique = true)])
open class MailEntity(
    @PrimaryKey(autoGenerate = true) var id: Long,
    @ColumnInfo(name = "remote_id") val remoteMailUid: String,
    @ColumnInfo(name = "folder_id") val folderId: Long,
    @ColumnInfo(name = "account_uuid") val accountUid: String,
    @ColumnInfo(name = MailContract.accountId) val accountId: Long,
    val subject: String?,
    val sender: String,
    @ColumnInfo(name = MailContract.from) val from: String?,
    val replyTo: String?,
    @ColumnInfo(name = MailContract.to) val to: String?,
    val cc: String?,
    val bcc: String?,
    @ColumnInfo(name = "sent_timestamp") val date: Long,
    val internalDate: Long,
    val priority: Int,
    val dispositionNotificationExpected: Boolean,
    @ColumnInfo(name = MailContract.localBodyUri) val bodyUri: String?,
    val preview: String?,
    @ColumnInfo(name = MailContract.textBody) val textBody: String?,
    @ColumnInfo(name = "has_attachment") val hasAttachments: Boolean,
    val hasNonInlineAttachments: Boolean,
    @ColumnInfo(name = "is_unread") val isUnread: Boolean,
    val isForwarded: Boolean,
    val isAnswered: Boolean,
    @ColumnInfo(name = "is_starred") val isStarred: Boolean,
    @ColumnInfo(name = "sync_status") val syncStatus: Int,
    @ColumnInfo(name = "is_synced") val isSynced: Boolean,
    @ColumnInfo(name = "is_visible") val isVisible: Boolean,
    @ColumnInfo(name = "is_hidden") val isHidden: Int,
    val sealUri: String?,
    val trustedLogo: String?,
    @ColumnInfo(name = MailContract.isTrusted) val isTrusted: Boolean,
    val trustedLogoId: String?,
    val trustedCheckId: String?,
    val shouldShowPictures: Boolean,
    val bodyDownloaded: Int,
    @ColumnInfo(name = MailContract.previewDownloaded) val previewDownloaded: Int,
    @ColumnInfo(name = MailContract.mailBodyUri) val mailBodyUri: String,
    val pgpType: String?,
    val hasImages: Boolean,
    val hasHtmlDisplayPart: Boolean,
    val hasDisplayParts: Boolean,
    @ColumnInfo(name = "mail_type") val mailType: String,
    @ColumnInfo(name = "is_shopping") val isShopping: Boolean,
    val isNewsletter: Boolean,
    val isSocialMedia: Boolean,
    val isDating: Boolean,
    val isOneClickNewsletterUnsubscription: Boolean,
    val newsletterUnsubscribeUri: String?,
    val isImportant: Boolean,
) {
    // Without ColumnInfo, these two columns take the field names folderPath and folderType.
    var folderPath: String? = null
    var folderType: String? = null

    // vfolder_mails reads this column again under the name is_inbox_display_mail.
    @ColumnInfo(name = "is_inbox")
    var isInbox: Boolean = false

    @ColumnInfo(name = "thread_root")
    var threadRoot: String? = null

    // equals and hashCode both derive from this list. A new property left out of it would let two
    // mails that differ only in that property compare equal.
    private fun values(): List<Any?> = listOf(
        id, remoteMailUid, folderId, accountUid, accountId, subject, sender, from, replyTo, to, cc, bcc, date,
        internalDate, priority, dispositionNotificationExpected, bodyUri, preview, textBody, hasAttachments,
        hasNonInlineAttachments, isUnread, isForwarded, isAnswered, isStarred, syncStatus, isSynced, isVisible,
        isHidden, sealUri, trustedLogo, isTrusted, trustedLogoId, trustedCheckId, shouldShowPictures,
        bodyDownloaded, previewDownloaded, mailBodyUri, pgpType, hasImages, hasHtmlDisplayPart, hasDisplayParts,
        mailType, isShopping, isNewsletter, isSocialMedia, isDating, isOneClickNewsletterUnsubscription,
        newsletterUnsubscribeUri, isImportant, folderPath, folderType, isInbox, threadRoot,
    )

    // The exact-class check stops a subclass from equaling a MailEntity with the same values,
    // which keeps equality symmetric. id is compared too.
    override fun equals(other: Any?): Boolean =
        other is MailEntity && other.javaClass == javaClass && other.values() == values()

    // id and the var fields feed the hash, so changing them alters it. Change them before the
    // entity goes into a hash-based set or map.
    override fun hashCode(): Int = values().hashCode()
}

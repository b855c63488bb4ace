/*
 * Holds one mail row of the mail list, built from a stored MailEntity by the from factory. The
 * from property chooses the sender shown, and sameContentAs compares only a chosen set of
 * displayed fields.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView

class MailListMailItemNew(
    override val id: Long,
    val uid: String?,
    override val folderId: Long,
    override val accountId: Long,
    val subject: String?,
    val senderNameOrMail: String?,
    val senderMail: String?,
    val avatarUrl: String,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val internalDate: Long,
    val priority: Int,
    val previewText: String?,
    val hasAttachments: Boolean,
    val isMarkedAsRead: Boolean,
    val isAnswered: Boolean,
    val isForwarded: Boolean,
    val isStarred: Boolean,
    val isTrusted: Boolean,
    val replyTo: String,
    val syncStatus: Int,
    val trustedLogoId: String,
    val trustedCheckId: String,
    val sealUri: String,
    override val mailType: String,
    val newsletterUnsubscribeUri: String,
    val bodyDownloaded: Int,
    val isNewsletter: Boolean,
    var attachments: List<MailListAttachmentView.DataItem>?,
    contactColor: Int,
    val isHidden: Int,
    var trustedConfiguration: TrustedConfiguration,
    val pgpMail: Boolean?,
    val accountUid: String,
) : MailListContentItemNew() {

    /**
     * Starts at the constructor value, which the from factory always sets to 0; only
     * setContactColor changes it later.
     */
    var contactColor: Int = contactColor
        private set

    fun setContactColor(color: Int) {
        contactColor = color
    }

    /**
     * Uses the sender name when it has non-blank text, otherwise the sender address, otherwise an
     * empty string. For example, a blank name "  " with senderMail "bob" yields "bob", and two
     * nulls yield "".
     */
    val from: String
        get() = senderNameOrMail?.takeIf { it.isNotBlank() } ?: senderMail.orEmpty()

    /**
     * Ignores every other field, such as isAnswered or trustedConfiguration, so rows that differ
     * only there count as the same. Attachments are compared by their lists of ids, and a null
     * list differs from an empty one.
     */
    fun sameContentAs(other: MailListMailItemNew) = id == other.id && subject == other.subject &&
        from == other.from && previewText == other.previewText && internalDate == other.internalDate &&
        isMarkedAsRead == other.isMarkedAsRead && isStarred == other.isStarred &&
        attachments?.map { it.id } == other.attachments?.map { it.id } && contactColor == other.contactColor

    companion object {
        /**
         * Nullable strings such as replyTo become "", and isMarkedAsRead inverts isUnread. pgpMail
         * is true whenever pgpType is set, and avatarUrl, attachments, contactColor and
         * trustedConfiguration start empty or at defaults. The arguments after isMarkedAsRead are
         * positional, so their order must follow the constructor.
         */
        fun from(mail: MailEntity) = MailListMailItemNew(
            id = mail.id,
            uid = mail.remoteMailUid,
            folderId = mail.folderId,
            accountId = mail.accountId,
            subject = mail.subject,
            senderNameOrMail = mail.sender,
            senderMail = mail.from,
            avatarUrl = "",
            to = mail.to,
            cc = mail.cc,
            bcc = mail.bcc,
            internalDate = mail.internalDate,
            priority = mail.priority,
            previewText = mail.preview,
            hasAttachments = mail.hasNonInlineAttachments,
            isMarkedAsRead = !mail.isUnread,
            mail.isAnswered,
            mail.isForwarded,
            mail.isStarred,
            mail.isTrusted,
            mail.replyTo.orEmpty(),
            mail.syncStatus,
            mail.trustedLogoId.orEmpty(),
            mail.trustedCheckId.orEmpty(),
            mail.sealUri.orEmpty(),
            mail.mailType,
            mail.newsletterUnsubscribeUri.orEmpty(),
            mail.bodyDownloaded,
            mail.isNewsletter,
            null,
            0,
            mail.isHidden,
            TrustedConfiguration(),
            mail.pgpType != null,
            mail.accountUid,
        )
    }
}

/*
 * Immutable value types for the track-and-trace mail list: a mail row with its flags, logo data
 * and attachments, one attachment, and the data a tap on a mail passes on. As data classes they
 * compare by every field.
 */
package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration

data class MailRepresentation(
    val mailId: Long,
    val mailUid: String,
    val folderId: Long,
    val subject: String?,
    val sender: String?,
    val internalDate: Long,
    val priority: Int,
    val preview: String?,
    val hasAttachments: Boolean,
    val isUnread: Boolean,
    val isForwarded: Boolean,
    val isAnswered: Boolean,
    val isStarred: Boolean,
    val trustedLogoId: String?,
    val sealUri: String?,
    val trustedLogo: String?,
    val pgpType: String?,
    val contactColor: Int,
    val trustedConfiguration: TrustedConfiguration,
    val attachments: List<AttachmentRepresentation>,
)

data class AttachmentRepresentation(val id: Long, val fileName: String, val mailId: Long, val iconAttrRes: Int)

data class MailItemClickData(val folderId: Long, val clickedItemMailId: Long, val mailUuids: List<String>)

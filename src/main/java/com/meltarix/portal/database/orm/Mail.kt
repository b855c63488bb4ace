/*
 * A read-only summary of a stored mail, with toMail copying the needed fields from a MailEntity.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.MailEntity

data class Mail(
    val id: Long,
    val uid: String,
    val accountId: Long?,
    val folderId: Long,
    val subject: String?,
    val sender: String?,
    val preview: String?,
    val internalDate: Long,
    @get:JvmName("hasAttachments") val hasAttachments: Boolean,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val isNewsletter: Boolean,
    val isShoppingMail: Boolean,
    val isSocialMediaMail: Boolean,
    val isDatingMail: Boolean,
    val isImportantMail: Boolean,
)

/**
 * Renames remoteMailUid to uid and maps isShopping, isSocialMedia, isDating and isImportant to the
 * matching Mail names; the other entity fields are not carried over.
 */
fun MailEntity.toMail() = Mail(
    id = id,
    uid = remoteMailUid,
    accountId = accountId,
    folderId = folderId,
    subject = subject,
    sender = sender,
    preview = preview,
    internalDate = internalDate,
    hasAttachments = hasAttachments,
    isUnread = isUnread,
    isStarred = isStarred,
    isNewsletter = isNewsletter,
    isShoppingMail = isShopping,
    isSocialMediaMail = isSocialMedia,
    isDatingMail = isDating,
    isImportantMail = isImportant,
)

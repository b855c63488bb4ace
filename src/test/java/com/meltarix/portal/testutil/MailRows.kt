package com.meltarix.portal.testutil

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity

/** A folder row of account 1 ("uuid-1"). */
fun folder(type: Int, name: String, unread: Int = 0, etag: String? = null, unified: Boolean = false) = FolderEntity(
    accountId = 1, accountUid = "uuid-1", type = type, path = name, name = name, remoteFolderUid = "r-$name",
    unreadCount = unread, etag = etag, useInUnifiedInbox = unified, sortingPath = type.toString(),
)

/** A visible mail row of account 1 ("uuid-1") or the one given. */
fun mail(
    remoteId: String,
    folderId: Long,
    date: Long = 0,
    unread: Boolean = false,
    starred: Boolean = false,
    attachments: Boolean = false,
    newsletter: Boolean = false,
    mailType: String = "email",
    accountId: Long = 1,
) = MailEntity(
    id = 0, remoteMailUid = remoteId, folderId = folderId, accountUid = "uuid-$accountId", accountId = accountId,
    subject = "subject $remoteId", sender = "sender", from = null, replyTo = null, to = null, cc = null, bcc = null,
    date = date, internalDate = date, priority = 3, dispositionNotificationExpected = false, bodyUri = null,
    preview = null, textBody = null, hasAttachments = attachments, hasNonInlineAttachments = attachments,
    isUnread = unread, isForwarded = false, isAnswered = false, isStarred = starred, syncStatus = 0,
    isSynced = true, isVisible = true, isHidden = 0, sealUri = null, trustedLogo = null, isTrusted = false,
    trustedLogoId = null, trustedCheckId = null, shouldShowPictures = false, bodyDownloaded = 0,
    previewDownloaded = 0, mailBodyUri = "/mail/$remoteId", pgpType = null, hasImages = false,
    hasHtmlDisplayPart = true, hasDisplayParts = true, mailType = mailType, isShopping = false,
    isNewsletter = newsletter, isSocialMedia = false, isDating = false, isOneClickNewsletterUnsubscription = false,
    newsletterUnsubscribeUri = null, isImportant = false,
)

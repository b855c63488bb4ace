/*
 * Names the mail columns as string constants, plus the /mail Uri, so code that addresses mail rows
 * by column name, such as raw queries or cursor reads, shares one spelling.
 */
package com.meltarix.portal.android.database.room.contract

import android.net.Uri

object MailContract {
    /**
     * Parsed from a bare path, so the Uri has no scheme or authority; internal keeps it inside
     * this module.
     */
    internal val MAIL_URI: Uri = Uri.parse("/mail")

    const val id = "_id"
    /**
     * Spellings mix snake_case and camelCase, so always use the string value and never infer it
     * from the constant's name.
     */
    const val accountId = "account_id"
    const val accountUid = "account_uid"
    const val folderId = "folderId"
    const val isHidden = "isHidden"
    const val subject = "subject"
    const val remoteMailUid = "remote_mail_uid"
    const val preview = "preview"
    const val previewDownloaded = "preview_downloaded"
    /**
     * Constant name and column differ: localBodyUri is the body column, and mailBodyUri is the
     * mailBodyURI column.
     */
    const val localBodyUri = "body"
    const val mailBodyUri = "mailBodyURI"
    /**
     * The values are email_to and email_from; a bare from column would need quoting, since FROM is
     * an SQL keyword.
     */
    const val to = "email_to"
    const val cc = "cc"
    const val from = "email_from"
    const val replyTo = "replyTo"
    const val sealUri = "sealUri"
    const val sender = "sender"
    const val bcc = "bcc"
    const val date = "date"
    const val trustedCheckId = "trustedCheckId"
    const val trustedLogo = "trustedLogo"
    const val trustedLogoId = "trustedLogoId"
    const val isTrusted = "trusted"
    const val isUnread = "isUnread"
    const val isImportant = "isImportant"
    const val isDating = "isDating"
    const val isSocialMedia = "isSocialMedia"
    const val isNewsletter = "isNewsletter"
    const val isShopping = "isShopping"
    const val isForwarded = "isForwarded"
    const val isAnswered = "isAnswered"
    const val bodyDownloaded = "bodyDownloaded"
    const val isVisible = "isVisible"
    const val shouldShowPictures = "shouldShowPictures"
    const val hasImages = "hasImages"
    const val syncStatus = "syncStatus"
    const val isOneClickNewsletterUnsubscription = "isOneClickNewsletterUnsubscription"
    const val newsletterUnsubscribeUri = "newsletterUnsubscribeUri"
    const val priority = "priority"
    const val dispositionNotificationExpected = "dispositionNotificationExpected"
    const val mailType = "mailType"
    const val internalDate = "internalDate"
    const val hasAttachments = "hasAttachments"
    const val hasNonInlineAttachments = "hasNonInlineAttachments"
    const val hasDisplayParts = "hasDisplayParts"
    const val hasHtmlDisplayPart = "hasHtmlDisplayPart"
    const val isSynced = "isSynced"
    const val isStarred = "isStarred"
    const val pgpType = "pgpType"
    const val textBody = "textbody"
    /**
     * These match the two nullable columns that MailDatabase.MIGRATION_1_2 adds, so they read as
     * null for mails stored before that step.
     */
    const val folderPath = "folderPath"
    const val folderType = "folderType"
}

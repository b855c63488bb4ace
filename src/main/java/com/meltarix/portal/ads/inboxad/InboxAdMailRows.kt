package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.model.MessageType

/**
 * Puts the stored inbox ads of an account into its inbox as rows of the mail list: an ad with
 * position N becomes the N-th row (1 is the top; past the end of the list it is left out). Its
 * date is set between the mails around that row, its remote id is the ad's uuid. The rows are
 * replaced on each call; ads whose kind [isShown] refuses get no row. A hidden (fallback) ad is
 * placed only where no other ad stands.
 */
class InboxAdMailRows(
    private val mailDao: MailDao,
    private val folderDao: FolderDao,
    private val isShown: (Account, MessageType) -> Boolean,
) {
    fun place(account: Account, ads: List<InboxAdData>) {
        val inboxId = folderDao.getFolderId(account.uuid, INBOX) ?: return
        val (adRows, mails) = mailDao.getMails(inboxId).partition { !MessageType.isEmail(it.mailType) }
        mailDao.deleteByIds(adRows.map { it.id })
        val dates = mails.filter { it.isVisible }.map { it.date }.sortedDescending()
        val taken = ads.filter { !it.isHidden && isShown(account, it.type) }.map { it.position }.toSet()
        for (ad in ads) {
            val above = ad.position - 1
            if (ad.isHidden && ad.position in taken || above < 0 || above > dates.size || !isShown(account, ad.type)) continue
            val date = when {
                dates.isEmpty() -> System.currentTimeMillis()
                above == 0 -> dates.first() + 1
                above == dates.size -> dates.last() - 1
                else -> (dates[above - 1] + dates[above]) / 2
            }
            mailDao.insert(adRow(account, inboxId, ad, date))
        }
    }

    private fun adRow(account: Account, inboxId: Long, ad: InboxAdData, date: Long) = MailEntity(
        id = 0, remoteMailUid = ad.uuid, folderId = inboxId, accountUid = account.uuid, accountId = account.id,
        subject = ad.subject, sender = ad.sender, from = ad.sender, replyTo = null, to = null, cc = null, bcc = null,
        date = date, internalDate = date, priority = 3, dispositionNotificationExpected = false, bodyUri = null,
        preview = ad.preview, textBody = null, hasAttachments = false, hasNonInlineAttachments = false,
        isUnread = !ad.isRead, isForwarded = false, isAnswered = false, isStarred = false, syncStatus = 0,
        isSynced = false, isVisible = true, isHidden = 0, sealUri = null, trustedLogo = null, isTrusted = false,
        trustedLogoId = null, trustedCheckId = null, shouldShowPictures = false, bodyDownloaded = 1, previewDownloaded = 1,
        mailBodyUri = "", pgpType = null, hasImages = false, hasHtmlDisplayPart = false, hasDisplayParts = false,
        mailType = ad.type.text, isShopping = false, isNewsletter = false, isSocialMedia = false, isDating = false,
        isOneClickNewsletterUnsubscription = false, newsletterUnsubscribeUri = null, isImportant = false,
    )

    private companion object {
        const val INBOX = 0
    }
}

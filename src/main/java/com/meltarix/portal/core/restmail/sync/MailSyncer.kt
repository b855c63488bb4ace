/*
 * Keeps local mail rows in step with the server for one folder. A first sync, or one with no known
 * revision, downloads a page of the newest headers. Later syncs fetch changes after the oldest
 * stored mail against the folder's stored etag, then delete local mails the server no longer
 * lists. loadMore pages further back. Smart-inbox category folders sync through the account's
 * inbox, because their mails are stored there. Headers become MailEntity rows, and text bodies are
 * downloaded after each pass.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.network.responses.RestMailHeader
import com.meltarix.portal.util.TimeProvider
import dagger.Lazy

class MailSyncer(
    private val commandFactory: Lazy<CommandFactory>,
    private val mailDao: MailDao,
    private val folderDao: FolderDao,
    private val attachmentDao: AttachmentDao,
    private val textBodyDownloader: TextBodyDownloader,
    private val timeProvider: TimeProvider,
    private val onInboxSynced: (Account) -> Unit = {},
) {

    // Looks the folder up by id and requires a non-null account; if either is missing, a
    // CommandException is thrown before any network call.
    @Throws(CommandException::class)
    fun sync(account: Account?, folder: MailFolder) {
        val entity = folderDao.getByIdNotSuspend(folder.id) ?: throw CommandException("No folder ${folder.id}")
        syncFolder(account ?: throw CommandException("No account for folder ${folder.id}"), entity)
    }

    // one sync at a time: two at once (a list's first load and a pull, a push and a poll) stored a new mail
    // twice, or one deleted what the other had just stored from a server list taken before it arrived
    @Synchronized
    @Throws(CommandException::class)
    fun syncFolder(account: Account, syncedFolder: FolderEntity) {
        val folder = sourceOf(account, syncedFolder)
        val factory = commandFactory.get()
        val stored = mails(folder.id)
        val revision = folder.etag
        // With no stored mails or no etag there is nothing to compare against, so one page of
        // PAGE_SIZE (25) headers is fetched, and its revision, if any, becomes the folder's etag.
        if (stored.isEmpty() || revision == null) {
            val page = factory.getSimpleDownloadMessagesSyncCommand(account.uuid, folder.remoteFolderUid, PAGE_SIZE, null).doCommand()
            store(account, folder, page.mail)
            page.revision?.let { folderDao.updateFolderEtag(folder.id, it) }
        } else {
            // One millisecond before the oldest stored mail, so that mail falls inside the window:
            // stored dates 1000 and 5000 give since = 999.
            val since = stored.minOf { it.internalDate } - 1
            val changes = factory.getDownloadMessagesAfterWithRevisionSyncCommand(account.uuid, folder.remoteFolderUid, since, revision)
                .doCommand()
            store(account, folder, changes.mail)
            // The server's id list after since is taken after the changes are stored. Every stored
            // mail newer than since whose remote uid is missing from it counts as deleted on the
            // server, and its attachment rows are removed with it.
            val onServer = factory.getGetMessagesAfterIdsSyncCommand(account.uuid, folder.remoteFolderUid, since, revision)
                .doCommand().ids.toSet()
            val deleted = mails(folder.id).filter { it.internalDate > since && it.remoteMailUid !in onServer }.map { it.id }
            if (deleted.isNotEmpty()) {
                attachmentDao.deleteAttachmentsByMailIds(deleted)
                mailDao.deleteByIds(deleted)
            }
            // The etag is written only after changes and deletions succeed, so an exception above
            // leaves the old revision for the next attempt.
            changes.revision?.let { folderDao.updateFolderEtag(folder.id, it) }
        }
        // Both branches end here. When a category folder is synced through the inbox, the source
        // has type 0, so the inbox callback fires as well.
        folderDao.updateFolderLastSync(folder.id, timeProvider.currentTimeMillis)
        textBodyDownloader.download(account.uuid, account.id, folder.id)
        if (folder.type == 0) onInboxSynced(account)
    }

    // the folder's mails without the inbox-ad rows, which the server does not know
    private fun mails(folderId: Long) = mailDao.getMails(folderId).filter { MessageType.isEmail(it.mailType) }

    /** A category (virtual folder) shows the inbox's mails of its category: its mails come with the inbox. */
    private fun sourceOf(account: Account, folder: FolderEntity): FolderEntity =
        if (FolderTypes.isSmartInboxFolderType(folder.type)) folderDao.getFolder(account.id, 0) else folder

    @Throws(CommandException::class)
    fun loadMore(account: Account, shownFolder: FolderEntity) {
        val folder = sourceOf(account, shownFolder)
        // Pages backwards from the oldest stored mail; an empty folder starts from the current
        // time.
        val oldest = mails(folder.id).minOfOrNull { it.internalDate } ?: timeProvider.currentTimeMillis
        val page = commandFactory.get()
            .getDownloadMessagesBeforeSyncCommand(account.uuid, folder.remoteFolderUid, PAGE_SIZE, oldest).doCommand()
        store(account, folder, page.mail)
        textBodyDownloader.download(account.uuid, account.id, folder.id)
    }

    // Looks each header up by remote uid across the whole account. An existing row is updated in
    // place with the same id, so headers downloaded again never duplicate. Only newly inserted
    // mails get attachment rows, built with the new row id.
    private fun store(account: Account, folder: FolderEntity, headers: List<RestMailHeader>) {
        for (header in headers) {
            val existing = mailDao.getMailsByRemoteUids(account.id, listOf(header.uri)).firstOrNull()
            val mail = header.toMailEntity(account, folder, existing)
            if (existing != null) {
                mailDao.update(mail)
                continue
            }
            val mailId = mailDao.insert(mail)
            attachmentDao.insertAttachmentList(header.attachments.map {
                AttachmentEntity(
                    mailId = mailId, name = it.name, contentType = it.contentType, size = it.size,
                    attachmentUri = it.uri, inline = it.contentId != null, contentId = it.contentId,
                )
            })
        }
    }

    // Builds the row from the header and carries over an existing row's id, bodies, preview,
    // download states and forwarded flag, so a resync keeps them. isHidden is kept only when the
    // row stays in the same folder; a mail coming from another folder gets 0. Attachments with a
    // content id count as inline images. The categories ORDER, NEWSLETTER and SOCIAL_MEDIA set the
    // shopping, newsletter and social flags.
    private fun RestMailHeader.toMailEntity(account: Account, folder: FolderEntity, existing: MailEntity?) = MailEntity(
        id = existing?.id ?: 0,
        remoteMailUid = uri,
        folderId = folder.id,
        accountUid = account.uuid,
        accountId = account.id,
        subject = subject,
        sender = from,
        from = from,
        replyTo = null,
        to = to,
        cc = cc,
        bcc = null,
        date = internalDate,
        internalDate = internalDate,
        priority = 3,
        dispositionNotificationExpected = false,
        bodyUri = existing?.bodyUri,
        preview = existing?.preview,
        textBody = existing?.textBody,
        hasAttachments = attachments.isNotEmpty(),
        hasNonInlineAttachments = attachments.any { it.contentId == null },
        isUnread = !seen,
        isForwarded = existing?.isForwarded ?: false,
        isAnswered = answered,
        isStarred = flagged,
        syncStatus = 0,
        isSynced = true,
        isVisible = true,
        isHidden = if (existing?.folderId == folder.id) existing.isHidden else 0,
        sealUri = null,
        trustedLogo = null,
        isTrusted = false,
        trustedLogoId = null,
        trustedCheckId = null,
        shouldShowPictures = false,
        bodyDownloaded = existing?.bodyDownloaded ?: 0,
        previewDownloaded = existing?.previewDownloaded ?: 0,
        mailBodyUri = bodyUri,
        pgpType = pgpType,
        hasImages = attachments.any { it.contentId != null },
        hasHtmlDisplayPart = hasHtml,
        hasDisplayParts = true,
        mailType = MessageType.EMAIL.text,
        isShopping = category == "ORDER",
        isNewsletter = category == "NEWSLETTER",
        isSocialMedia = category == "SOCIAL_MEDIA",
        isDating = false,
        isOneClickNewsletterUnsubscription = false,
        newsletterUnsubscribeUri = newsletterUnsubscribeUri,
        isImportant = false,
    ).apply { isInbox = folder.type == 0 }

    companion object {
        const val PAGE_SIZE = 25
    }
}

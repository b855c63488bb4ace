/*
 * Mirrors one account's server folder list into the Room database. updateFoldersStructure inserts
 * or updates a row for each server folder with its path, parent, sorting path and counts. It then
 * adds or renames a virtual folder for each active smart-inbox category. Finally it deletes every
 * local folder whose remote uid is neither a server folder nor an active category, together with
 * its mails and their attachments. The DAO properties fetch a DAO from the database on each
 * access.
 */
package com.meltarix.portal.adapter

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.network.responses.RestFolderResponse
import de.web.mobile.android.mail.R

class RestUiController(private val mailDatabase: MailDatabase, private val context: Context) {
    private val folderDao: FolderDao get() = mailDatabase.folderDao()
    private val mailDao: MailDao get() = mailDatabase.mailDao()
    private val attachmentDao: AttachmentDao get() = mailDatabase.attachmentDao()

    fun markInboxAdAsRead(nmaUid: String) = mailDatabase.runInTransaction {
        // The statement matches remote_id across all folders and accounts, so every row with that
        // id is marked read.
        mailDatabase.openHelper.writableDatabase.execSQL("UPDATE mails SET is_unread = 0 WHERE remote_id = ?", arrayOf(nmaUid))
    }


    fun updateFoldersStructure(account: Account, folders: List<RestFolderResponse>, counts: Map<String, VirtualFolderCounts>) {
        // the folders come parent before children; each sorting path follows from the one before it
        var sortingPath = ""
        // Counts the top-level folders of type 7 handled so far; the count goes to
        // getDefaultSortingPath before it is incremented, so the first such folder sees 0.
        var rootUserFolders = 0
        for (folder in folders) {
            val type = FolderHelper.getFolderTypeFromRestFolderType(folder.attribute.folderType.ifEmpty { null })
            // An empty folderPath falls back to the name, so such a folder has a path without '/'
            // and depth 0.
            val path = folder.attribute.folderPath.ifEmpty { folder.attribute.folderName }
            // The parent path is everything before the last '/': "A/B/C" gives "A/B", while "A"
            // gives none and so parentFolderId -1. The lookup finds the parent only because its
            // row was written in an earlier iteration.
            val parent = path.substringBeforeLast('/', "").takeIf { it.isNotEmpty() }?.let { folderDao.getFolder(account.id, it) }
            // Depth is the number of '/' in the path, so "A/B/C" has depth 2.
            val depth = path.count { it == '/' }
            sortingPath = FolderHelper.getDefaultSortingPath(type, depth, sortingPath.length - 1, sortingPath, rootUserFolders)
            if (type == 7 && depth == 0) rootUserFolders++
            val count = counts[folder.id] ?: VirtualFolderCounts(0, 0)
            val existing = folderDao.getByAccountAndRemoteUid(account.uuid, folder.id)
            // A new folder starts with sync and unified-inbox use enabled only when it is the
            // inbox. copy then overwrites the server-derived fields and leaves an existing row's
            // other columns, such as those two, unchanged.
            val entity = (existing ?: FolderEntity(
                accountId = account.id, accountUid = account.uuid, type = type, path = path, name = folder.attribute.folderName,
                remoteFolderUid = folder.id, syncEnabled = type == INBOX, useInUnifiedInbox = type == INBOX,
            )).copy(
                type = type,
                path = path,
                name = folder.attribute.folderName,
                parentFolderId = parent?.id ?: -1,
                subFoldersCount = folder.folders.folder.orEmpty().size,
                sortingPath = sortingPath,
                unreadCount = count.unread,
                totalMailCount = count.total,
            )
            if (existing == null) folderDao.insert(entity) else folderDao.update(entity)
        }
        val categories = activeCategories(account)
        for ((category, name) in categories) {
            val count = counts[category] ?: VirtualFolderCounts(0, 0)
            val existing = folderDao.getByAccountAndRemoteUid(account.uuid, category)
            // An existing category folder only has its name and counts refreshed; its type is not
            // rewritten.
            if (existing != null) {
                folderDao.updateFolder(existing.id, name, count.unread, count.total)
                continue
            }
            folderDao.insert(FolderEntity(
                accountId = account.id, accountUid = account.uuid, type = FolderHelper.getFolderTypeFromRestFolderType(category),
                path = category, name = name, remoteFolderUid = category, unreadCount = count.unread, totalMailCount = count.total,
            ))
        }
        // Any folder outside this set is removed below, including the folder of a category that
        // has been turned off.
        val remoteIds = folders.map { it.id }.toSet() + categories.keys
        // Attachments go first, then mails, then the folder, so no attachment or mail row is left
        // behind for a deleted folder.
        folderDao.getAllByAccountSorted(account.uuid).filter { it.remoteFolderUid !in remoteIds }.forEach { gone ->
            attachmentDao.deleteAttachmentsByMailIds(mailDao.getMails(gone.id).map { it.id })
            mailDao.deleteAllMailsInFolder(gone.id)
            folderDao.deleteById(gone.id)
        }
    }

    /**
     * The account's active smart-inbox categories by their server name, with the name shown: virtual
     * folders of the inbox's mails, the general one holding the rest.
     */
    private fun activeCategories(account: Account): Map<String, String> = buildMap {
        if (account.isSmartInboxNewsletterActive) put("NEWSLETTER", context.getString(R.string.category_newsletters))
        if (account.isOrdersCategoryActive) put("ORDER", context.getString(R.string.category_orders))
        if (account.isSocialMediaCategoryActive) put("SOCIAL_MEDIA", context.getString(R.string.category_social_media))
        // GENERAL is added only when at least one other category is active; with none active the
        // map is empty, so earlier category folders get deleted by updateFoldersStructure.
        if (isNotEmpty()) put("GENERAL", context.getString(R.string.category_general))
    }

    private companion object {
        /**
         * A folder type code, compared with the type returned by FolderHelper to pick out the
         * inbox.
         */
        const val INBOX = 0
    }
}

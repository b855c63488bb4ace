/*
 * Folder lookups and refresh-flag writes over the folder DAO; single-folder reads return
 * MailFolder summaries.
 */
package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.orm.toMailFolder
import com.meltarix.portal.repository.BaseRepository
import dagger.Lazy

@Suppress("DEPRECATION")
class FolderRepository(private val mailDatabase: Lazy<MailDatabase>) : BaseRepository(mailDatabase) {

    private val folderDao get() = mailDatabase.get().folderDao()

    fun getMailFolder(folderId: Long): MailFolder? = folderDao.getByIdNotSuspend(folderId)?.toMailFolder()

    /**
     * The overloads are chosen by key type: a String account uuid here, a Long account id below.
     */
    fun getMailFolder(accountUuid: String, folderType: Int): MailFolder? = folderDao.getFolder(accountUuid, folderType)?.toMailFolder()

    /**
     * Resolves the type to an id, then loads by id; it is null if either step finds nothing.
     */
    fun getMailFolder(accountId: Long, folderType: Int): MailFolder? = getFolderId(accountId, folderType)?.let { getMailFolder(it) }

    fun getFolderId(accountId: Long, folderType: Int): Long? = folderDao.getFolderId(accountId, folderType)

    fun getSubFolders(parentFolderId: Long): List<FolderEntity> = folderDao.getSubFolders(parentFolderId)

    fun resetEtagForUnifiedInbox() {
        folderDao.resetEtagForUnifiedInbox()
    }

    fun updateUnifiedInboxRefreshing(refreshing: Boolean) = folderDao.updateUnifiedInboxRefreshing(refreshing)

    /**
     * Sets the refreshing flag for one folder, alongside the unified inbox flag above.
     */
    fun updateFolderIsRefreshing(folderId: Long, refreshing: Boolean) = folderDao.updateFolderIsRefreshing(folderId, refreshing)
}

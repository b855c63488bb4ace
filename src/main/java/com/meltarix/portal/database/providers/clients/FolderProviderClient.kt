/*
 * Blocking folder lookups that turn FolderEntity rows into MailFolder summaries.
 */
package com.meltarix.portal.database.providers.clients

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.orm.toMailFolder
import dagger.Lazy

@Suppress("DEPRECATION")
class FolderProviderClient(private val mailDatabase: Lazy<MailDatabase>, private val preferences: Preferences) {

    private val folderDao get() = mailDatabase.get().folderDao()

    /**
     * Blocks the caller until the flowable emits its first count.
     */
    fun getFolderCount(accountId: Long): Int = folderDao.getAllFoldersCountByAccountIdFlowable(accountId).blockingFirst()

    fun getMailFolder(folderId: Long): MailFolder? = folderDao.getByIdNotSuspend(folderId)?.toMailFolder()

    /**
     * Resolves the account id to its uuid first and matches the remote folder id as its decimal
     * string; an unknown account or folder gives null.
     */
    fun getMailFolder(accountId: Long, remoteFolderId: Long): MailFolder? =
        preferences.getAccount(accountId)?.let { folderDao.getByAccountAndRemoteUid(it.uuid, remoteFolderId.toString()) }
            ?.toMailFolder()

    fun getMailFolderByType(accountId: Long, type: Int): MailFolder? =
        folderDao.getFolderId(accountId, type)?.let { getMailFolder(it) }

    /**
     * Returns -1 when the account has no folder of that type.
     */
    fun getFolderId(type: Int, accountId: Long): Long = folderDao.getFolderId(accountId, type) ?: -1L

    /**
     * Collects sync-enabled folders across every account in preferences.
     */
    fun getSyncEnabledFolderList(): List<MailFolder> =
        preferences.accounts.flatMap { folderDao.getSyncEnabledFolderList(it.id) }.map { it.toMailFolder() }
}

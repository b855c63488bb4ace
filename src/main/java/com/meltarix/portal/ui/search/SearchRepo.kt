/*
 * Syncs an account's folders one at a time, in the folder DAO's sorted order, until all searched
 * mails are stored locally, checking before each sync and blocking the calling thread.
 */
package com.meltarix.portal.ui.search

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.core.restmail.sync.MailSyncer
import timber.log.Timber

class SearchRepo(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val mailDao: MailDao,
    private val mailSyncer: MailSyncer,
) {
    fun searchBlocking(mailUuids: List<String>, accountId: Long) {
        val account = preferences.getAccount(accountId) ?: return
        // the categories' mails are the inbox's: the inbox is synced once
        for (folder in folderDao.getAllByAccountSorted(account.uuid).filterNot { FolderTypes.isSmartInboxFolderType(it.type) }) {
            // Each uuid becomes a remote uid with the "../../Mail/" prefix; an empty list returns
            // before any sync, as zero rows already reach zero.
            if (mailDao.getMailsByRemoteUids(accountId, mailUuids.map { "../../Mail/$it" }).size >= mailUuids.size) return
            try {
                // A failing folder is logged and skipped, so the later folders are still synced.
                mailSyncer.syncFolder(account, folder)
            } catch (e: Exception) {
                Timber.w(e, "Search in folder %s failed", folder.id)
            }
        }
    }
}

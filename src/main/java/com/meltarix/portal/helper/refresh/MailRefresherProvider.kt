/*
 * Builds refreshers that sync mail folders: for one account or for all of them, and for one
 * folder, every sync-enabled folder or the unified-inbox folders. getRefresher captures its
 * arguments in a closure. MailRefresher runs that closure on the calling thread, or hands it to
 * the RxJava io scheduler when called on the main thread. The closure returns true only when at
 * least one account is found and every chosen folder synced without a CommandException.
 */
package com.meltarix.portal.helper.refresh

import android.os.Looper
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.core.restmail.sync.MailSyncer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class MailRefresherProvider(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val mailSyncer: MailSyncer,
) {
    class MailRefresher(private val sync: () -> Boolean) {
        fun syncFolders(): Boolean = sync()

        fun refresh(): Boolean {
            // Off the main thread the caller gets the real sync result.
            if (Looper.myLooper() != Looper.getMainLooper()) return syncFolders()
            // On the main thread the sync runs without waiting: the true returned below only means
            // the sync was scheduled, and its actual result is dropped.
            Schedulers.io().scheduleDirect { syncFolders() }
            return true
        }
    }

    /**
     * Nothing is looked up until the refresher runs, so accounts and folders reflect the state at
     * sync time, not when the refresher was created.
     */
    fun getRefresher(accountId: Long, folderId: Long, folderServiceType: Int, initialLoad: Boolean, keepData: Boolean) =
        MailRefresher {
            // ALL_ACCOUNTS takes every account. Any other id gives a one-element list, or an empty
            // list when no account has that id, and an empty list makes the whole result false.
            val accounts = if (accountId == ALL_ACCOUNTS) preferences.accounts.toList() else listOfNotNull(preferences.getAccount(accountId))
            accounts.isNotEmpty() && accounts.map { account ->
                val folders = if (folderId == ALL_FOLDERS) {
                    folderDao.getAllByAccountSorted(account.uuid).filter { it.syncEnabled }
                } else if (folderId == UNIFIED_INBOX) {
                    folderDao.getAllByAccountSorted(account.uuid).filter { it.useInUnifiedInbox && it.type in FolderTypes.UNIFIED_INBOX_FOLDERS }
                } else {
                    // A single folder is synced only for the account that owns it. Under
                    // ALL_ACCOUNTS the other accounts get an empty list, and an empty list counts
                    // as success because all() over nothing is true.
                    listOfNotNull(folderDao.getByIdNotSuspend(folderId)?.takeIf { it.accountId == account.id })
                }
                // map runs every sync before all() checks the results, so later folders are still
                // attempted after one fails. Only CommandException is caught and turned into
                // false; any other exception propagates out of the refresher.
                folders.map { folder ->
                    try {
                        mailSyncer.syncFolder(account, folder)
                        true
                    } catch (e: CommandException) {
                        Timber.w(e, "Refreshing folder %s failed", folder.id)
                        false
                    }
                }.all { it }
            }.all { it }
        }

    private companion object {
        /**
         * Sentinel ids compared with the caller's accountId and folderId; any other value is
         * treated as a real id.
         */
        const val ALL_ACCOUNTS = -100L
        const val ALL_FOLDERS = -300L
        const val UNIFIED_INBOX = -200L
    }
}

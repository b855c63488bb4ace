package com.meltarix.portal.helper.refresh

import android.os.Looper
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.core.restmail.sync.MailSyncer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Hands out refreshers that sync mail folders with the server. */
class MailRefresherProvider(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val mailSyncer: MailSyncer,
) {
    /** Syncs the folders it was made for. */
    class MailRefresher(private val sync: () -> Boolean) {
        /** Syncs now; true when all folders were synced. */
        fun syncFolders(): Boolean = sync()

        /** Syncs now, or in the background when called on the main thread (then it answers true). */
        fun refresh(): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) return syncFolders()
            Schedulers.io().scheduleDirect { syncFolders() }
            return true
        }
    }

    /**
     * A refresher for one folder, or for all sync-enabled folders ([folderId] -300) of one account
     * or of all accounts ([accountId] -100).
     */
    fun getRefresher(accountId: Long, folderId: Long, folderServiceType: Int, initialLoad: Boolean, keepData: Boolean) =
        MailRefresher {
            val accounts = if (accountId == ALL_ACCOUNTS) preferences.accounts.toList() else listOfNotNull(preferences.getAccount(accountId))
            accounts.isNotEmpty() && accounts.all { account ->
                val folders = if (folderId == ALL_FOLDERS) {
                    folderDao.getAllByAccountSorted(account.uuid).filter { it.syncEnabled }
                } else {
                    listOfNotNull(folderDao.getByIdNotSuspend(folderId)?.takeIf { it.accountId == account.id })
                }
                folders.all { folder ->
                    try {
                        mailSyncer.syncFolder(account, folder)
                        true
                    } catch (e: CommandException) {
                        Timber.w(e, "Refreshing folder %s failed", folder.id)
                        false
                    }
                }
            }
        }

    private companion object {
        const val ALL_ACCOUNTS = -100L
        const val ALL_FOLDERS = -300L
    }
}

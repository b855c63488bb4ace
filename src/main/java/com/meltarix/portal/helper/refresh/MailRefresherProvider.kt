package com.meltarix.portal.helper.refresh

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.core.restmail.sync.MailSyncer
import timber.log.Timber

/** Hands out refreshers that sync mail folders with the server. */
class MailRefresherProvider(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val mailSyncer: MailSyncer,
) {
    /** Syncs folders when [refresh] is called (off the main thread); true when all of them were synced. */
    fun interface MailRefresher {
        fun refresh(): Boolean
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

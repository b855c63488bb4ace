/*
 * Builds the list of smart inbox folder items for an account and starts background syncs of those
 * folders. getMailListFolders asks the folder provider for folders of types 10, 14 and 11, puts
 * them in display order, and queries each folder's mails through the mail provider: first with the
 * UNREAD filter and the folder's lastVisitDate, then with no filter when that first query yields
 * no sender names. The names found become the item's senders or allSenders, and the account
 * preferences set the category navigation flag. syncSmartInboxFolders uses the same folder lookup
 * and launches one coroutine per folder on the injected dispatcher, in the repository's own scope.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.coroutine.CustomScope
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Repository to fetch and sync the mail list of the "Smart Folders".
 */
class OneInboxMailListRepo(
    private val mailProviderClient: MailProviderClient,
    private val folderProviderClient: FolderProviderClient,
    private val mailSyncer: MailSyncer,
    private val preferences: Preferences,
    private val dispatcher: CoroutineDispatcher,
    private val featureManager: FeatureManager
) {
    /**
     * Scope owned by the repository, so sync coroutines started by syncSmartInboxFolders are not
     * tied to the caller's scope.
     */
    private val scope = CustomScope()
    /**
     * Lookup order of the folder types: getSmartInboxMailFolders returns folders in this order,
     * getMailListFolders re-sorts them, and syncSmartInboxFolders uses them as they are.
     */
    private val listOfSmartInboxFolderTypes = listOf(
        10, 14,
        11
    )

    /**
     * Returns one item per folder found, in display order; if the account has none of the three
     * types, the list is empty.
     */
    fun getMailListFolders(accountId: Long): List<MailListFolderItem> {
        if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi")
        }

        val mailListFolders = mutableListOf<MailListFolderItem>()
        // fixed display order of the smart folder types: 14, 10, 11
        val smartInboxFolders = getSmartInboxMailFolders(accountId).sortedWith { folder, other ->
            when {
                // Type 14 ranks before all others, 11 after all others, and 10 after 14 but before
                // 11, so the lookup order [10, 14, 11] becomes [14, 10, 11].
                folder.type == 14 -> -1
                folder.type == 10 && other.type == 11 -> -1
                folder.type == 10 && other.type == 14 -> 1
                folder.type == 11 -> 1
                else -> 0
            }
        }
        smartInboxFolders.forEach {
            // Mails with a null sender add no name, so senders can stay empty even when unread
            // mails exist.
            val latestUnreadMails = getUnreadNewMails(it)
            val senders = mutableListOf<String>()
            for (mail in latestUnreadMails) {
                mail.sender?.let { senders.add(it) }
            }
            // The account is read again for every folder, and the flag is true only when
            // isOneInboxActive, isOneInboxChosen and isCategoryNavigationExpanded are all true.
            val account = preferences.getAccount(accountId)!!
            val isCategoryNavigationEnabled = account.isOneInboxActive && account.isOneInboxChosen
                    && account.isCategoryNavigationExpanded
            // A non-empty senders list means latestUnreadMails is non-empty, so index 0 exists;
            // lastVisitDate is taken from the first mail in the provider's sort order.
            val mailListFolderItem = if (senders.isNotEmpty()) {
                MailListFolderItem(
                    id = it.id,
                    type = it.type,
                    label = it.name ?: "",
                    senders = senders,
                    lastVisitDate = latestUnreadMails[0].internalDate,
                    isCategoryNavEnabled = isCategoryNavigationEnabled
                )
            } else {
                // Fallback: all of the folder's mails, queried with no filter and 0 as the date
                // argument; here lastVisitDate is fixed at 0L and the names go into allSenders
                // instead of senders.
                val lastMails = getLastMails(it)
                val allSenders = mutableListOf<String>()
                for (mail in lastMails) {
                    mail.sender?.let { sender -> allSenders.add(sender) }
                }
                MailListFolderItem(
                    id = it.id,
                    type = it.type,
                    label = it.name ?: "",
                    lastVisitDate = 0L,
                    allSenders = allSenders,
                    isCategoryNavEnabled = isCategoryNavigationEnabled
                )
            }

            mailListFolders.add(
                mailListFolderItem
            )
        }

        return mailListFolders
    }

    /**
     * Makes one provider lookup per type and drops null results, so the list holds between zero
     * and three folders.
     */
    private fun getSmartInboxMailFolders(accountId: Long): List<MailFolder> {
        val smartInboxMailFolders = mutableListOf<MailFolder>()
        listOfSmartInboxFolderTypes.forEach {
            val mailFolder = folderProviderClient.getMailFolderByType(accountId, it)
            mailFolder?.let { mailFolder -> smartInboxMailFolders.add(mailFolder) }
        }
        return smartInboxMailFolders
    }

    private fun getUnreadNewMails(folder: MailFolder): List<Mail> {
        return mailProviderClient.getSortedMailsForFolder(
            folder.accountId,
            folder.id,
            setOf(MailFilter.UNREAD),
            folder.lastVisitDate
        )
    }

    private fun getLastMails(folder: MailFolder): List<Mail> {
        return mailProviderClient.getSortedMailsForFolder(
            folder.accountId,
            folder.id,
            emptySet(),
            0
        )
    }

    /**
     * Returns right after launching and does not wait for the syncs; each folder syncs in its own
     * coroutine, so an exception only logs a warning and the other folders keep syncing.
     */
    fun syncSmartInboxFolders(accountId: Long) {
        val smartInboxFolders = getSmartInboxMailFolders(accountId)
        val account = preferences.getAccount(accountId)
        val syncJobs = smartInboxFolders.map {
            scope.launch(dispatcher) {
                try {
                    mailSyncer.sync(account, it)
                } catch (exception: Exception) {
                    Timber.w(exception, "couldn't sync virtual folder")
                }
            }
        }
    }

}

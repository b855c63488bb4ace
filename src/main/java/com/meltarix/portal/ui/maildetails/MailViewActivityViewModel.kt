/*
 * The activity sets the public fields and calls setMailFilters and setMailUuids, and then calls
 * loadMails. loadMails runs on one background thread shared by every instance. It reads the
 * folder's type and the matching mails and posts them to mailList for getMailList's observers.
 * Filters travel in and out as enum names, so they fit in an ArrayList of strings.
 */
package com.meltarix.portal.ui.maildetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import java.util.concurrent.Executors

/**
 * The mails that the mail view pages through: those of a search (their uuids or a query), else the
 * folder's mails under the list's filters, newest first as the list shows them.
 */
class MailViewActivityViewModel : ViewModel() {
    var selectedMailId = -1L
    var accountId = 0L
    var folderId = 0L
    var searchQuery: String? = null
    var privateKeyPassword: String? = null
    var notComingFromSearch = false
    var openedFromNotificationOrWidget = false
    /**
     * Set by loadMails. It is -1 until then, or when the folder is unknown.
     */
    var folderType = -1
        private set
    private var mailFilters: List<MailFilter> = emptyList()
    var databaseMailUuids: Collection<String> = emptyList()
        private set
    private val mailList = MutableLiveData<List<Mail>>()

    fun getMailList(): LiveData<List<Mail>> = mailList

    fun setMailFilters(filters: ArrayList<String>?) {
        // Names that match no MailFilter are dropped, and null gives no filters.
        mailFilters = filters.orEmpty().mapNotNull { name -> MailFilter.values().firstOrNull { it.name == name } }
    }

    /**
     * The filters go back out as their enum names.
     */
    fun getMailFilterStringList(): ArrayList<String> = ArrayList(mailFilters.map { it.name })

    fun setMailUuids(uuids: ArrayList<String>?) {
        databaseMailUuids = uuids.orEmpty()
    }

    fun loadMails() {
        // The executor lives in the companion object, so loads from every instance run one at a
        // time, in the order they were called.
        BACKGROUND.execute {
            val component = ComponentProvider.getApplicationComponent()
            val mailDao = component.mailDao
            folderType = component.folderDao.getByIdNotSuspend(folderId)?.type ?: -1
            val query = searchQuery.orEmpty()
            val mails = when {
                // A non-empty uuid list takes precedence. Folder, hidden flag, query and filters
                // are then not applied, but the sorting still is.
                databaseMailUuids.isNotEmpty() -> mailDao.getMailsByRemoteUids(accountId, databaseMailUuids.toList())
                else -> mailDao.getMails(folderId).filter { it.isHidden == 0 && it.matches(query) && mailFilters.all { filter -> it.passes(filter) } }
            }
            // postValue delivers the list from the background thread. The mails are ordered by
            // date, newest first.
            mailList.postValue(mails.sortedByDescending { it.date }.map { it.toMail() })
        }
    }

    fun trackMailAction(section: TrackerSection) =
        ComponentProvider.getApplicationComponent().mailModuleTracker.callTracker(accountId, section)

    private fun MailEntity.matches(query: String) =
        query.isEmpty() || listOf(subject, sender).any { it.orEmpty().contains(query, ignoreCase = true) }

    private fun MailEntity.passes(filter: MailFilter) = when (filter) {
        MailFilter.READ -> !isUnread
        MailFilter.UNREAD -> isUnread
        MailFilter.ATTACHMENTS -> hasNonInlineAttachments
        MailFilter.FAVORITE -> isStarred
    }

    private companion object {
        val BACKGROUND = Executors.newSingleThreadExecutor()
    }
}

class MailViewActivityViewModelFactory : ViewModelProvider.Factory {
    /**
     * Returns a new MailViewActivityViewModel whatever class is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MailViewActivityViewModel() as T
}

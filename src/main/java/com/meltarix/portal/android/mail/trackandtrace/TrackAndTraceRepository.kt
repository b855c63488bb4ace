/*
 * Loads track-and-trace pages through the host adapter and tells which mails are starred. loadPage
 * resolves the account, fetches PAGE_SIZE items from offset with the filters, then has the host
 * store the mails its orders name before returning the page.
 */
package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.network.ShippablePage

/** The account's orders and parcels, page by page, with the mails they tell of kept on the device. */
class TrackAndTraceRepository(
    private val adapter: TrackAndTraceModuleAdapter,
    private val preferences: Preferences,
    private val mailDao: MailDao,
) {
    @Throws(RequestException::class)
    fun loadPage(accountId: Long, filters: List<String>, offset: Int): ShippablePage {
        // An unknown account id is reported as a RequestException, the same type a network failure
        // raises.
        val account = preferences.getAccount(accountId) ?: throw RequestException("No account $accountId")
        val page = adapter.getTrackAndTraceCommunicator(account.uuid).getShippables(offset, PAGE_SIZE, filters)
        val mailUids = page.items.filterIsInstance<Order>().flatMap { it.mailUids }
        // Shipments and EmptyOrder carry no mail uids, so a page with no orders makes no search
        // call.
        if (mailUids.isNotEmpty()) adapter.searchAndPersistMailsByUids(mailUids, account.uuid)
        return page
    }

    /**
     * Uids are looked up in their stored form, so uid 42 is queried as "../../Mail/42" and
     * returned as "42". Mails that are not stored or not starred are dropped.
     */
    fun starredMailUids(accountId: Long, mailUids: List<String>): List<String> =
        mailDao.getMailsByRemoteUids(accountId, mailUids.map { "../../Mail/$it" }).filter { it.isStarred }
            .map { it.remoteMailUid.substringAfterLast('/') }

    companion object {
        const val PAGE_SIZE = 20
    }
}

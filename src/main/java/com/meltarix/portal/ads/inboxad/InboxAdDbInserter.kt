package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.dao.InboxAdDao

class InboxAdDbInserter(
    private val smAdiCommunicator: SmAdiCommunicator,
    private val inboxAdResponseConverter: InboxAdResponseConverter,
    private val inboxAdDao: InboxAdDao,
    private val inboxAdMailRows: InboxAdMailRows? = null,
    private val refreshTimeoutMillis: () -> Long = { 0L },
) {
    /** The stored ads placed again, e.g. after a no-fill enabled a fallback. */
    @Synchronized // one placement at a time: parallel syncs would each add the ad rows
    fun refreshInboxAds(account: Account?) {
        account ?: return
        inboxAdMailRows?.place(account, inboxAdDao.getAllInboxAdByAccountUuid(account.uuid))
    }

    private fun downloadInboxAds(account: Account) {
        val ads = smAdiCommunicator.downloadInboxAds(account.uuid, mapOf("placement" to "inbox"))
        val converted = inboxAdResponseConverter.convertInboxAdResponses(ads, account.uuid)
        inboxAdDao.clearExistingInboxAdsAndInsertNewOnes(account.uuid, converted)
        inboxAdMailRows?.place(account, converted)
    }

    /** After an inbox sync: new ads once the stored ones are older than the refresh timeout, else the stored ones placed again. */
    @Synchronized
    fun onInboxSynced(account: Account) {
        val stored = inboxAdDao.getAllInboxAdByAccountUuid(account.uuid)
        val now = System.currentTimeMillis()
        if (stored.isEmpty() || stored.any { now - it.insertTimeStamp >= refreshTimeoutMillis() }) {
            downloadInboxAds(account)
        } else {
            inboxAdMailRows?.place(account, stored)
        }
    }
}

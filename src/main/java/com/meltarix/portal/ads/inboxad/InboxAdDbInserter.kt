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
    fun refreshInboxAds(account: Account?) {
        val uuid = account?.uuid ?: return
        val ads = smAdiCommunicator.downloadInboxAds(uuid, mapOf("placement" to "inbox"))
        val converted = inboxAdResponseConverter.convertInboxAdResponses(ads, uuid)
        inboxAdDao.clearExistingInboxAdsAndInsertNewOnes(uuid, converted)
        inboxAdMailRows?.place(account, converted)
    }

    /** After an inbox sync: new ads once the stored ones are older than the refresh timeout, else the stored ones placed again. */
    fun onInboxSynced(account: Account) {
        val stored = inboxAdDao.getAllInboxAdByAccountUuid(account.uuid)
        val now = System.currentTimeMillis()
        if (stored.isEmpty() || stored.any { now - it.insertTimeStamp >= refreshTimeoutMillis() }) {
            refreshInboxAds(account)
        } else {
            inboxAdMailRows?.place(account, stored)
        }
    }
}

package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.dao.InboxAdDao

class InboxAdDbInserter(
    private val smAdiCommunicator: SmAdiCommunicator,
    private val inboxAdResponseConverter: InboxAdResponseConverter,
    private val inboxAdDao: InboxAdDao,
) {
    fun refreshInboxAds(account: Account?) {
        val uuid = account?.uuid ?: return
        val ads = smAdiCommunicator.downloadInboxAds(uuid, mapOf("placement" to "inbox"))
        inboxAdDao.clearExistingInboxAdsAndInsertNewOnes(uuid, inboxAdResponseConverter.convertInboxAdResponses(ads, uuid))
    }
}

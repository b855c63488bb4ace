package com.meltarix.portal.ui.maillist.viewmodel.converter

import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.data.MailListInboxAdItem

interface MailListInboxAdItemConverterInterface {
    fun convert(item: MailListContentItem, uuid: String): MailListInboxAdItem?
}

class MailListUimInboxAdItemConverter(
    private val inboxAdDao: InboxAdDao,
    private val googleInboxAdLoader: GoogleInboxAdLoader,
    private val featureManager: FeatureManager,
) : MailListInboxAdItemConverterInterface {
    override fun convert(item: MailListContentItem, uuid: String): MailListInboxAdItem? {
        val ad = inboxAdDao.getInboxAdByUuid(uuid) ?: return null
        return MailListInboxAdItem(
            item.id, item.accountId, item.folderId, item.mailType, ad.uuid, ad.optoutUrl, ad.iconUrl, ad.subject,
            ad.preview, ad.isRead, ad.sender, ad.avatarIconUri, 0, ad.isFallback,
        )
    }
}

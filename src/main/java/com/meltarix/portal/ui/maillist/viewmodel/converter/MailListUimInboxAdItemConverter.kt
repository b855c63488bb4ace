/*
 * Builds the inbox-ad list item from a stored mail row and its ad data. The ids and mail type come
 * from the mail, and the display fields come from the ad.
 */
package com.meltarix.portal.ui.maillist.viewmodel.converter

import com.meltarix.portal.ads.inboxad.GoogleInboxAdLoader
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew

interface MailListInboxAdItemConverterInterface {
    fun convert(mail: MailEntity, ad: InboxAdData): MailListInboxAdItemNew
}

class MailListUimInboxAdItemConverter(
    private val inboxAdDao: InboxAdDao,
    private val googleInboxAdLoader: GoogleInboxAdLoader,
    private val featureManager: FeatureManager,
) : MailListInboxAdItemConverterInterface {
    /**
     * The arguments are positional, so their order must match MailListInboxAdItemNew's
     * constructor. The value just before isFallback is always 0 here.
     */
    override fun convert(mail: MailEntity, ad: InboxAdData) = MailListInboxAdItemNew(
        mail.id, mail.accountId, mail.folderId, mail.mailType, ad.uuid, ad.optoutUrl, ad.iconUrl,
        ad.subject, ad.preview, ad.isRead, ad.sender, ad.avatarIconUri, 0, ad.isFallback,
    )
}

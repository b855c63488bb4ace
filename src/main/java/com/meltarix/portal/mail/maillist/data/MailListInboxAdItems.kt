/*
 * Defines the mail-list rows used for inbox ads. MailListInboxAdItemNew carries the ad's own texts
 * and icons. The Criteo and Google items carry only the ad uuid, the ad unit id and the loader
 * that fetches the ad content. Each of those two also has a placeholder form that extends
 * MailListItem directly, so it has an id but no account, folder or mail type. The from factories
 * copy ids from the mail entity the ad is stored with and take the ad unit id from the ad's
 * contentUrl.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew

class MailListInboxAdItemNew(
    override val id: Long,
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    val uuid: String,
    val optOutUri: String?,
    val iconUri: String?,
    val subject: String,
    val previewText: String,
    val isRead: Boolean,
    val sender: String,
    val avatarIconUri: String?,
    contactColor: Int,
    val isFallback: Boolean,
) : MailListContentItemNew() {

    /**
     * Starts at the constructor value; afterwards only setContactColor changes it, because the
     * property setter is private.
     */
    var contactColor: Int = contactColor
        private set

    fun setContactColor(color: Int) {
        contactColor = color
    }
}

class MailListCriteoInboxAdItem(
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val criteoInboxAdLoader: CriteoInboxAdLoader,
) : MailListContentItemNew() {
    companion object {
        /**
         * Arguments go in constructor order, with accountId first and id fourth, so the row reuses
         * the mail's id.
         */
        fun from(ad: InboxAdData, mail: MailEntity, loader: CriteoInboxAdLoader) =
            MailListCriteoInboxAdItem(mail.accountId, mail.folderId, mail.mailType, mail.id, ad.uuid, ad.contentUrl, loader)
    }
}

class MailListCriteoInboxAdItemPlaceholder(
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val criteoInboxAdLoader: CriteoInboxAdLoader,
) : MailListItem() {
    companion object {
        /**
         * The placeholder keeps only the mail id, the uuid, the ad unit id and the loader.
         */
        fun from(ad: InboxAdData, mail: MailEntity, loader: CriteoInboxAdLoader) =
            MailListCriteoInboxAdItemPlaceholder(mail.id, ad.uuid, ad.contentUrl, loader)
    }
}

class MailListGoogleInboxAdItemNew(
    override val accountId: Long,
    override val folderId: Long,
    override val mailType: String,
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val googleInboxAdLoader: GoogleInboxAdLoaderNew,
) : MailListContentItemNew() {
    companion object {
        fun from(ad: InboxAdData, mail: MailEntity, loader: GoogleInboxAdLoaderNew) =
            MailListGoogleInboxAdItemNew(mail.accountId, mail.folderId, mail.mailType, mail.id, ad.uuid, ad.contentUrl, loader)
    }
}

class MailListGoogleInboxAdItemPlaceholderNew(
    override val id: Long,
    val uuid: String,
    val adUnitId: String,
    val googleInboxAdLoader: GoogleInboxAdLoaderNew,
) : MailListItem() {
    companion object {
        fun from(ad: InboxAdData, mail: MailEntity, loader: GoogleInboxAdLoaderNew) =
            MailListGoogleInboxAdItemPlaceholderNew(mail.id, ad.uuid, ad.contentUrl, loader)
    }
}

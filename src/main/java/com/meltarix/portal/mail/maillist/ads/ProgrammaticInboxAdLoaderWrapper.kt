package com.meltarix.portal.mail.maillist.ads

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholderNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

/**
 * This class is a wrapper for [GoogleInboxAdLoaderNew] and [CriteoInboxAdLoader] to provide the ability to submit
 * a list of [InboxAdLoader]'s. With this a module can provide implementations for both, anyone, or none depending on
 * the needed config.
 */
class ProgrammaticInboxAdLoaderWrapper(
    private val moduleAdapter: MailListModuleAdapter,
    private val criteoInboxAdLoader: CriteoInboxAdLoader,
    private val googleInboxAdLoaderNew: GoogleInboxAdLoaderNew
) : InboxAdClickTracker {

    // adUuid is used as key
    private val criteoMailListItemMap: HashMap<String, MailListItem> = hashMapOf()

    /**
     * Holds only the loaders whose feature flag was on at construction. preloadAds, initAdFlow and
     * cleanUp act on this set alone.
     */
    private val loaderSet: MutableSet<InboxAdLoader> = mutableSetOf()

    /**
     * The flags are read once here, so a flag that changes later is not seen until a new wrapper
     * is built.
     */
    init {
        if (moduleAdapter.isCriteoAdFeatureEnabled()) {
            loaderSet.add(criteoInboxAdLoader)
        }
        if (moduleAdapter.isGoogleInboxAdFeatureEnabled()) {
            loaderSet.add(googleInboxAdLoaderNew)
        }
    }

    fun preloadAds(accountId: Long) {
        loaderSet.forEach {
            it.preloadAds(accountId)
        }
    }

    /**
     * Iterates over all loader's and emits data if one finished loading
     */
    fun initAdFlow(): Flow<AdLoadFinished> {
        // If no loader is enabled, the merged flow completes at once without emitting anything.
        return loaderSet
            .map { it.subscribe() }
            .merge()
    }

    fun createAdItem(
        adType: String,
        mailDbEntity: MailEntity,
        inboxAdData: InboxAdData
    ): MailListItem? {
        // This check reads the flag at call time rather than using loaderSet. When the feature is
        // off, Criteo rows get no item.
        if (MessageType.isCriteoAd(mailDbEntity.mailType) && !moduleAdapter.isCriteoAdFeatureEnabled()) {
            return null
        }

        // Throws IllegalArgumentException for an ad type that is neither Criteo nor Google.
        val inboxLoader = inboxAdLoaderFor(adType)
        // Whichever branch runs, the returned item is stored under the ad uuid and replaces any
        // earlier entry. A later click is then tracked against the newest item, placeholder or
        // real.
        return if (inboxLoader.isAdReady(inboxAdData.uuid, inboxAdData.contentUrl)) {
            // if ad is already loaded, we can create the item and add it to the adapter
            createAdSpecificItem(inboxLoader, mailDbEntity, inboxAdData)
        } else {
            // if ad is not loaded yet, we create a placeholder item and start loading the ad
            if (!inboxLoader.isLoadingAd(inboxAdData.uuid)) {
                // Passing this wrapper as the click tracker routes clicks to trackAdClicked.
                inboxLoader.loadAd(inboxAdData.uuid, inboxAdData.contentUrl, this)
            }
            createAdPlaceholderItem(inboxLoader, mailDbEntity, inboxAdData)
        }.apply {
            // we store a reference to the item, so a click on the ad can be tracked for it
            criteoMailListItemMap[inboxAdData.uuid] = this
        }
    }

    private fun inboxAdLoaderFor(adType: String): InboxAdLoader {
        // The branches are checked in order and the first true check wins. A type matching both
        // would pick Criteo.
        return when (true) {
            MessageType.isCriteoAd(adType) -> criteoInboxAdLoader
            MessageType.isGoogleAd(adType) -> googleInboxAdLoaderNew
            else -> throw IllegalArgumentException(UNSUPPORTED_AD_TYPE)
        }
    }

    fun cleanUp() {
        loaderSet.forEach(InboxAdLoader::cleanUp)
    }

    private fun createAdSpecificItem(
        loader: InboxAdLoader,
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = doActionByLoaderType(
        loader,
        { // Criteo Ads
            createCriteoAdItem(mailDBEntity, inboxAdData)
        }, { // Google Ads
            createGoogleAdItem(mailDBEntity, inboxAdData)
        }
    )

    private fun createAdPlaceholderItem(
        loader: InboxAdLoader,
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = doActionByLoaderType(
        loader,
        { // Criteo Ads
            createCriteoAdPlaceHolderItem(mailDBEntity, inboxAdData)
        }, { // Google Ads
            createGoogleAdPlaceHolderItem(mailDBEntity, inboxAdData)
        }
    )

    /**
     * Dispatches on the runtime class of the loader, and both lambdas must produce the same type.
     * Loaders from inboxAdLoaderFor always match one branch.
     */
    private fun <T> doActionByLoaderType(
        inboxLoader: InboxAdLoader,
        criteoAdAction: () -> T,
        googleAdAction: () -> T
    ): T = when (inboxLoader) {
        is CriteoInboxAdLoader -> criteoAdAction()
        is GoogleInboxAdLoaderNew -> googleAdAction()
        else -> throw IllegalArgumentException(UNSUPPORTED_AD_TYPE)
    }

    private fun createGoogleAdItem(
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = MailListGoogleInboxAdItemNew.from(inboxAdData, mailDBEntity, googleInboxAdLoaderNew)

    private fun createGoogleAdPlaceHolderItem(
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = MailListGoogleInboxAdItemPlaceholderNew.from(inboxAdData, mailDBEntity, googleInboxAdLoaderNew)

    private fun createCriteoAdItem(
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = MailListCriteoInboxAdItem.from(inboxAdData, mailDBEntity, criteoInboxAdLoader)

    private fun createCriteoAdPlaceHolderItem(
        mailDBEntity: MailEntity,
        inboxAdData: InboxAdData
    ) = MailListCriteoInboxAdItemPlaceholder.from(inboxAdData, mailDBEntity, criteoInboxAdLoader)

    /**
     * Clicks for uuids that never went through createAdItem are ignored.
     */
    override fun trackAdClicked(uuid: String) {
        criteoMailListItemMap[uuid]?.let {
            moduleAdapter.track(it, TrackerType.CLICK)
        }
    }

    companion object {
        const val UNSUPPORTED_AD_TYPE = "Unsupported ad type"
    }
}

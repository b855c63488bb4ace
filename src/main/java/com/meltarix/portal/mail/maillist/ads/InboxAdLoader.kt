package com.meltarix.portal.mail.maillist.ads

import kotlinx.coroutines.flow.Flow

/**
 * Interface which represents Inbox ad loader.
 */
interface InboxAdLoader {

    /**
     * Loads/requests the ad for the given [uuid]
     * @param uuid Unique ads id
     * @param requestUrl Url sent to the ads partner to retrieve the information about the ad in a serialized form
     * @param clickTracker Optional tracker notified when the ad is clicked.
     */
    fun loadAd(uuid: String, requestUrl: String, clickTracker: InboxAdClickTracker? = null)

    /**
     * Retrieves the information if the required ad is already loaded or not
     * @param uuid Unique ads id
     * @param requestUrl Url sent to the ads partner to retrieve the information about the ad in a serialized form
     */
    fun isAdReady(uuid: String, requestUrl: String): Boolean

    /**
     * Keyed by uuid only, unlike isAdReady. Callers use it to avoid starting a second request for
     * an ad already in flight.
     */
    fun isLoadingAd(uuid: String): Boolean

    /**
     * Preloads the ads for the given account.
     */
    fun preloadAds(accountId: Long)

    /**
     * @return Flow which emits when any ad is loaded, successful or not.
     */
    fun subscribe(): Flow<AdLoadFinished>

    /**
     * ProgrammaticInboxAdLoaderWrapper.cleanUp forwards this call to every enabled loader.
     */
    fun cleanUp()
}

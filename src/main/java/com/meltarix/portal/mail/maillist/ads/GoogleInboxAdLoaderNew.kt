/*
 * Loads Google native ads for inbox slots keyed by uuid and caches each one with its ad unit id
 * and load time. loadAd marks a uuid as in flight. The load callbacks clear that mark, store the
 * ad on success, and emit an AdLoadFinished on the flow returned by subscribe. A cached ad counts
 * as usable for CACHE_MILLIS after loading: getCached and isAdReady check its age on every read,
 * while preloadAds and cleanUp prune the map.
 */
package com.meltarix.portal.mail.maillist.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class GoogleInboxAdLoaderNew(
    private val context: Context,
    private val moduleAdapter: MailListModuleAdapter,
) : InboxAdLoader {
    private class CachedAd(val ad: NativeAd, val adUnitId: String, val loadedAt: Long)

    private val ads = mutableMapOf<String, CachedAd>()
    private val loading = mutableSetOf<String>()
    /**
     * With no replay, only collectors active at emit time see a result. The one-slot buffer drops
     * its oldest entry when full, so tryEmit succeeds instead of suspending.
     */
    private val loadFinished = MutableSharedFlow<AdLoadFinished>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * A stale entry yields null here but stays in the map until preloadAds or cleanUp removes it.
     */
    fun getCached(uuid: String): NativeAd? = ads[uuid]?.takeIf { isFresh(it) }?.ad

    /**
     * CACHE_MILLIS is 30 × 60 × 1000 = 1,800,000 ms, so an ad loaded at time t stays fresh through
     * t + 1,799,999.
     */
    private fun isFresh(cached: CachedAd) = System.currentTimeMillis() - cached.loadedAt < CACHE_MILLIS

    override fun loadAd(uuid: String, requestUrl: String, clickTracker: InboxAdClickTracker?) {
        // Set.add returns false for a uuid that is already loading, so a second request during a
        // load is dropped. A fresh cached ad does not prevent a reload.
        if (!loading.add(uuid)) return
        AdLoader.Builder(context, requestUrl)
            .forNativeAd { ad ->
                loading.remove(uuid)
                // put returns the ad previously stored under this uuid, and that ad is destroyed
                // because the new one replaces it.
                ads.put(uuid, CachedAd(ad, requestUrl, System.currentTimeMillis()))?.ad?.destroy()
                loadFinished.tryEmit(AdLoadFinished(uuid, true))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Clearing the mark lets the same uuid be requested again.
                    loading.remove(uuid)
                    loadFinished.tryEmit(AdLoadFinished(uuid, false))
                }

                override fun onAdClicked() {
                    clickTracker?.trackAdClicked(uuid)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * Ready only if the ad is fresh and was loaded from the same requestUrl, so a uuid moved to
     * another ad unit counts as not ready.
     */
    override fun isAdReady(uuid: String, requestUrl: String) =
        ads[uuid]?.let { isFresh(it) && it.adUnitId == requestUrl } ?: false

    override fun isLoadingAd(uuid: String) = uuid in loading

    override fun preloadAds(accountId: Long) {
        // Runs only when the feature check passes, and then removes from the map every entry that
        // is at least CACHE_MILLIS old.
        if (moduleAdapter.isGoogleInboxAdFeatureEnabled()) ads.values.removeAll { cached -> !isFresh(cached).also { stale -> if (stale) cached.ad.destroy() } }
    }

    override fun subscribe(): Flow<AdLoadFinished> = loadFinished

    override fun cleanUp() {
        // Loads still in flight are not cancelled; if one completes afterwards, its callback
        // stores the ad again.
        ads.values.forEach { it.ad.destroy() }
        ads.clear()
        loading.clear()
    }

    private companion object {
        const val CACHE_MILLIS = 30 * 60 * 1000L
    }
}

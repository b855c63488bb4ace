/*
 * Loads Criteo native ads for inbox ad rows stored in Room, keeps them in memory for 30 minutes
 * and renders them into the mail list's ad item layout. Callers start with loadAd or preloadAds,
 * which look up the database row on the coroutine scope and then start a CriteoNativeLoader on the
 * main thread. That loader's listener either caches the ad and emits an AdLoadFinished on the flow
 * from subscribe, or handles a no-fill by tracking it and enabling the row's fallback. The
 * loadingAds map marks uuids whose request is in flight, and the ads map holds results read by
 * isAdReady and getCached.
 */
package com.meltarix.portal.mail.maillist.ads

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.advancednative.CriteoNativeAd
import com.criteo.publisher.advancednative.CriteoNativeAdListener
import com.criteo.publisher.advancednative.CriteoNativeLoader
import com.criteo.publisher.advancednative.CriteoNativeRenderer
import com.criteo.publisher.advancednative.RendererHelper
import com.criteo.publisher.model.AdUnit
import com.criteo.publisher.model.NativeAdUnit
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListCriteoNativeInboxItemNewBinding
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.util.MailListTimeProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("TooManyFunctions", "LargeClass")
class CriteoInboxAdLoader(
    private val moduleAdapter: MailListModuleAdapter,
    private val timeProvider: MailListTimeProvider,
    private val tracker: Tracker,
    inboxAdRoomDatabase: InboxAdRoomDatabase,
    appContext: Context,
    dispatcher: CoroutineDispatcher
) : InboxAdLoader {

    companion object {
        /**
         * Used as the publisher id only when the module adapter returns null for
         * getCriteoPublisherId.
         */
        const val CRITEO_PUBLISHER_ID = "YOUR_CRITEO_PUBLISHER_ID"
        /**
         * 30 minutes, which is 1,800,000 ms; added to the current time to give each cached ad's
         * expiry.
         */
        val CRITEO_IBA_EXPIRY_TIME: Long = TimeUnit.MINUTES.toMillis(30)
    }

    private val inboxAdDao: InboxAdDao = inboxAdRoomDatabase.inboxAdDao()

    /**
     * No replay and one extra buffer slot with DROP_OLDEST, so tryEmit never fails. Events sent
     * while nobody collects are lost, and a slow collector only sees the latest pending one.
     */
    @VisibleForTesting
    val onAdLoadedProcessor = MutableSharedFlow<AdLoadFinished>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Cached ad data keyed by inbox ad uuid. Entries are replaced on each successful load and only
     * removed by cleanUp.
     */
    @VisibleForTesting
    val ads: MutableMap<String, CriteoAdData> = mutableMapOf()

    /**
     * Uuid to callback run once the ad for that uuid is cached; a key's presence alone means a
     * load is in progress.
     */
    @VisibleForTesting
    val loadingAds: MutableMap<String, (CriteoNativeAd) -> Unit> = mutableMapOf()

    /**
     * SupervisorJob keeps one failed database or tracking coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    /**
     * Keeps a reference to every loader created by loadCriteoAd until cleanUp.
     */
    private val nativeLoadersList = mutableListOf<CriteoNativeLoader>()

    @SuppressLint("SetTextI18n")
    private val criteoNativeRenderer = object : CriteoNativeRenderer {
        override fun createNativeView(context: Context, parent: ViewGroup?): View {
            return LayoutInflater.from(context)
                .inflate(R.layout.mail_list_criteo_native_inbox_item_new, parent, false)
        }

        @SuppressLint("StringFormatInvalid")
        @Suppress("MagicNumber")
        override fun renderNativeView(rendererHelper: RendererHelper, nativeView: View, nativeAd: CriteoNativeAd) {
            // Falls back to the advertiser description when the domain is an empty string; e.g.
            // domain "" and description "Shop" shows "Shop".
            val from = if (nativeAd.advertiserDomain.isNotEmpty()) {
                nativeAd.advertiserDomain
            } else {
                nativeAd.advertiserDescription
            }
            MailListCriteoNativeInboxItemNewBinding.bind(nativeView).run {
                txtAdFrom.text = from
                txtAdSubject.text = nativeAd.title
                txtAdBody.text = nativeAd.description
                rendererHelper.setMediaInView(nativeAd.productMedia, contactBadge)
            }
        }
    }

    /**
     * Any exception from Criteo.getInstance is taken to mean the SDK is not set up yet, so it is
     * built here with no ad units. An init failure is only logged, so later loads run against an
     * uninitialised SDK.
     */
    init {
        if (moduleAdapter.isCriteoAdFeatureEnabled()) {
            try {
                Criteo.getInstance()
                Timber.d("Criteo SDK already initialized")
            } catch (ex: Exception) {
                try {
                    Timber.d("Initializing Criteo SDK")
                    val app = appContext.applicationContext as Application
                    Criteo.Builder(
                        app,
                        moduleAdapter.getCriteoPublisherId() ?: CRITEO_PUBLISHER_ID
                    )
                        .adUnits(listOf<AdUnit>())
                        .debugLogsEnabled(false)
                        .init()
                } catch (ex: CriteoInitException) {
                    Timber.d("Exception in initializing Criteo SDK")
                }
            }
        }
    }

    override fun preloadAds(accountId: Long) {
        val accountUUID = moduleAdapter.getAccountUUID(accountId)
        preloadCriteoAds(accountUUID)
    }

    /**
     * Returns early for a uuid already in loadingAds. A placeholder callback is stored at once so
     * a second call made before the database lookup finishes is also skipped.
     */
    override fun loadAd(uuid: String, adUnitId: String, inboxAdClickTracker: InboxAdClickTracker?) {
        if (loadingAds.containsKey(uuid)) {
            return
        }
        loadingAds[uuid] = {}

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Timber.e(exception, "Unable to load ad details")
            // Clears the in-flight marker on the main thread so a later loadAd for this uuid can
            // retry.
            scope.launch(Dispatchers.Main) { loadingAds.remove(uuid) }
        }

        scope.launch(exceptionHandler) {
            inboxAdDao.getInboxAdByUuid(uuid)?.let {
                launch(Dispatchers.Main) {
                    try {
                        loadCriteoAd(
                            uuid = uuid,
                            adUnitId = adUnitId,
                            inboxAdClickTracker = inboxAdClickTracker,
                            criteoInboxAdLoaded = {
                                // No-op
                            }
                        )
                    } catch (e: Exception) {
                        Timber.e(e, "Unable to load Criteo Ad")
                    }
                }
            } ?: launch(Dispatchers.Main) { loadingAds.remove(uuid) }
        }
    }

    /**
     * loadingAds is left as is, so uuids still loading stay marked.
     */
    override fun cleanUp() {
        Timber.d("cleanUp existing ads")
        ads.clear()
        nativeLoadersList.clear()
    }

    override fun isAdReady(uuid: String, adUnitId: String): Boolean {
        val criteoAdData = ads[uuid]
        // False when nothing is cached for the uuid. Otherwise the cached entry must hold an ad,
        // be unexpired and match the requested ad unit.
        return criteoAdData?.isPreloaded(adUnitId) ?: false
    }

    override fun isLoadingAd(uuid: String) = loadingAds.containsKey(uuid)
    override fun subscribe(): Flow<AdLoadFinished> {
        return onAdLoadedProcessor
    }

    @Suppress("TooGenericExceptionCaught")
    private fun preloadCriteoAds(accountUuid: String) {
        if (accountUuid.isBlank()) {
            return
        }

        var adsPreloadedCount = 0

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Timber.w(exception, "Unable to preload Criteo inbox ads")
        }

        scope.launch(exceptionHandler) {
            val dbAds = getValidCriteoAdsFromDB(accountUuid)
            launch(Dispatchers.Main) {
                // For a uuid present in both maps, the in-memory entry replaces the database one.
                // Uuids already loading are skipped, and only expired entries are requested again.
                val notReadyAds = (dbAds + ads)
                    .filterNot { (uuid, _) -> isLoadingAd(uuid) }
                    .filter { (_, criteoAdData) -> criteoAdData.isExpired() } // Only reload ads that have expired

                notReadyAds.forEach { (uuid, criteoAdData) ->
                    val adUnitId = criteoAdData.adUnitId
                    loadCriteoAd(uuid, adUnitId, null) { ++adsPreloadedCount }
                }
            }
        }
    }

    private fun getValidCriteoAdsFromDB(accountUuid: String) = inboxAdDao
        .getAllInboxAdByAccountUuid(accountUuid)
        .filter { it.type == MessageType.CRITEO }
        .associateBy({ it.uuid }, {
            // Entries built from the database have no ad and a fresh expiry, and they take the
            // row's contentUrl as their ad unit id.
            CriteoAdData(null, getCriteoAdExpiryTime(), it.contentUrl)
        })

    @VisibleForTesting
    fun cacheCriteoAdData(nativeAd: CriteoNativeAd, uuid: String, adUnitId: String) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Timber.e(exception, "Unable to load ad details")
        }

        scope.launch(exceptionHandler) {
            // If the row was deleted while the ad was loading, the ad is dropped and no event is
            // emitted.
            inboxAdDao.getInboxAdByUuid(uuid) ?: return@launch

            launch(Dispatchers.Main) {
                try {
                    ads[uuid] = CriteoAdData(nativeAd, getCriteoAdExpiryTime(), adUnitId)
                    // Runs the caller's callback before the marker is removed, then notifies
                    // subscribers of success.
                    loadingAds[uuid]?.invoke(nativeAd)
                    loadingAds.remove(uuid)
                    onAdLoadedProcessor.tryEmit(AdLoadFinished(uuid, true))
                } catch (e: Exception) {
                    Timber.e(e, "Unable to do stuff in UnifiedAdLoaded")
                }
            }
        }
    }

    @VisibleForTesting
    fun getCached(uuid: String): CriteoNativeAd? = if (ads.containsKey(uuid) && ads[uuid]!!.isNotExpired()) {
        ads[uuid]!!.unifiedNativeAd
    } else {
        null
    }

    inner class CriteoAdData(
        val unifiedNativeAd: CriteoNativeAd?,
        val expiresAt: Long,
        val adUnitId: String
    ) {
        fun isPreloaded(adUnitId: String) = unifiedNativeAd != null && isNotExpired() && this.adUnitId == adUnitId
        fun isExpired(): Boolean {
            // Expiry is inclusive: with expiresAt 2,800,000, a current time of 2,800,000 already
            // counts as expired.
            return timeProvider.currentTimeMillis >= expiresAt
        }
        fun isNotExpired() = !isExpired()
    }

    @VisibleForTesting
    fun loadCriteoAd(
        uuid: String,
        adUnitId: String,
        inboxAdClickTracker: InboxAdClickTracker? = null,
        criteoInboxAdLoaded: (CriteoNativeAd) -> Unit
    ) {
        // Overwrites any earlier callback for this uuid, including the placeholder set by loadAd.
        loadingAds[uuid] = criteoInboxAdLoaded
        val adLoader = CriteoNativeLoader(
            NativeAdUnit(adUnitId), object: CriteoNativeAdListener {
                override fun onAdReceived(nativeAd: CriteoNativeAd) {
                    cacheCriteoAdData(nativeAd, uuid, adUnitId)
                }

                override fun onAdFailedToReceive(errorCode: CriteoErrorCode) {
                    super.onAdFailedToReceive(errorCode)
                    handleOnAdFailedToLoad(uuid, errorCode)
                }

                override fun onAdClicked() {
                    // The caller's tracker is notified first, then the row is marked read in the
                    // background.
                    inboxAdClickTracker?.trackAdClicked(uuid)
                    trackAdClicked(uuid)
                }

            },
            criteoNativeRenderer
        )
        adLoader.loadAd()
        nativeLoadersList.add(adLoader)
    }

    private fun trackAdClicked(uuid: String) {
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Timber.wtf(exception, "marking IBA as read")
        }

        scope.launch(exceptionHandler) {
            TrackInboxAdRead(moduleAdapter, inboxAdDao, uuid).doWork()
            Timber.d("marked IBA as read")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    @VisibleForTesting
    fun handleOnAdFailedToLoad(
        uuid: String,
        errorCode: CriteoErrorCode
    ) {
        // The marker is removed for every error code, so the uuid can be requested again. Only a
        // no-fill goes on to tracking and the fallback; no AdLoadFinished is emitted for any
        // failure.
        loadingAds.remove(uuid)
        if (errorCode == CriteoErrorCode.ERROR_CODE_NO_FILL) {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                Timber.e(exception, "Failure in onAdFailedToLoad")
            }
            scope.launch(exceptionHandler) {
                val inboxAdEntity = inboxAdDao.getInboxAdByUuid(uuid) ?: return@launch

                // The no-fill event is tracked only when the row's account uuid resolves to an
                // account id.
                moduleAdapter.getAccountId(inboxAdEntity.accountUuid)?.let {
                    tracker.callTracker(it, MailListTrackerSections.CRITEO_INBOX_AD_NO_FILL)
                }

                Timber.d("Try to enable the fallback for $inboxAdEntity")
                // Inbox ads for the account are refreshed only when the DAO reports that the
                // fallback was enabled.
                if (inboxAdDao.enableFallbackOf(inboxAdEntity)) {
                    Timber.d("Enabled fallback")
                    moduleAdapter.refreshInboxAds(inboxAdEntity.accountUuid)
                }

                launch(Dispatchers.Main) {
                }
            }
        }
    }

    @VisibleForTesting
    fun getCriteoAdExpiryTime(): Long {
        // E.g. a current time of 1,000,000 gives an expiry of 2,800,000.
        return timeProvider.currentTimeMillis + CRITEO_IBA_EXPIRY_TIME
    }
}

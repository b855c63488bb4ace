package com.meltarix.portal.ui.permissionPlayOut

import android.content.Context
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.manager.PermissionPlayOutConfigBlock
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.util.TimeProvider
import com.meltarix.portal.util.TimeTracker
import timber.log.Timber
import java.io.Serializable
import javax.inject.Inject

/** The consent layer that an account has to see: the page's address and how it is shown. */
data class PPPSettings(
    val url: String,
    val pppMode: String,
    val forcePermissionLayer: String,
    val consentParameters: ConsentParameters,
) : Serializable

/** The activity that hosts the layer: it offers the product that goes without tracking. */
interface TrackFreeInterceptionListener {
    fun onRedirectToTrackFreeProduct()
}

/** The product without tracking; nothing decides on it here, as the store is never paid. */
class PermissionPlayoutTrackFreeHelper

/** Times, shown state and timing pixels of the consent layer, and the layer an account has to see. */
class PermissionPlayOutHelper @Inject constructor(
    context: Context,
    featureManager: FeatureManager,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    permissionPlayOutConfigBlock: PermissionPlayOutConfigBlock,
    private val tracker: Tracker,
    mailAppMonProxy: MailAppMonProxy,
    private val timeProvider: TimeProvider,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val timeTracker: TimeTracker,
    trackFreeHelper: PermissionPlayoutTrackFreeHelper,
) {
    private val preferences = context.getSharedPreferences("permission_play_out", Context.MODE_PRIVATE)

    /** How long the close button stays hidden (ms). */
    val closeActionTimer = 3_000L

    /** How long the layer may stay open (ms); it is not shown again within this time either. */
    fun getMaxPPPValidityTime() = 10 * 60_000L

    /** How long the page may take to ask to be shown (ms). */
    fun getMaxTimeForPPPShowCallback() = 30_000L

    fun setShown(accountUuid: String) {
        preferences.edit().putLong(accountUuid, timeProvider.currentTimeMillis).apply()
    }

    fun trackTimings(section: HostTrackerSection, pppSettings: PPPSettings, accountId: Long, layerName: String?) {
        tracker.callTracker(
            accountId, section,
            "permtype=${pppSettings.forcePermissionLayer}&permmode=${pppSettings.pppMode}" +
                "&durationsinceinit=${timeTracker.elapsed("durationsinceinit")}" + getActivityLabelToAdd(layerName),
        )
    }

    /** The layer the account has to see; null when offline, when there is none, or when it was shown a short while ago. */
    fun getPPPSettings(accountUuid: String): PPPSettings? {
        if (!connectivityManagerWrapper.isConnectedToInternet) return null
        if (timeProvider.currentTimeMillis - preferences.getLong(accountUuid, 0) < getMaxPPPValidityTime()) return null
        return try {
            val answer = mailCommunicatorProvider.getMailCommunicator(accountUuid).getPermissionPlayOut()
            answer.body()?.takeIf { answer.code() == 200 }?.string()?.let { mapper.readValue<PPPSettings>(it) }
        } catch (e: Exception) {
            Timber.w(e, "No consent layer")
            null
        }
    }

    private companion object {
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}

/** The page's calls into the app (window.MaM_Mail_App); the page also reads its parameters as JSON. */
class PermissionPlayOutWebInterface(
    private val pppSettings: PPPSettings,
    private val listener: PermissionPlayOutWebInterfaceListener,
) {
    interface PermissionPlayOutWebInterfaceListener {
        fun closeWebView()
        fun closeWebView(layerTrackingData: String)
        fun showWebView()
        fun showWebView(layerTrackingData: String)
        fun permissionClientReady()
    }

    @JavascriptInterface
    fun getConsentParameters(): String = jacksonObjectMapper().writeValueAsString(pppSettings.consentParameters)

    @JavascriptInterface
    fun closeWebView() = listener.closeWebView()

    @JavascriptInterface
    fun closeWebView(layerTrackingData: String) = listener.closeWebView(layerTrackingData)

    @JavascriptInterface
    fun showWebView() = listener.showWebView()

    @JavascriptInterface
    fun showWebView(layerTrackingData: String) = listener.showWebView(layerTrackingData)

    @JavascriptInterface
    fun permissionClientReady() = listener.permissionClientReady()
}

fun Bundle?.getLongWithDefaultIfNull(key: String, default: Long): Long = this?.getLong(key, default) ?: default

/** The layer's tracking data that the page sent, as a label suffix ("&..."); empty without. */
fun getLayerNameTag(webView: WebView): String = getActivityLabelToAdd(webView.tag as? String)

fun putLayerTrackingDataTag(webView: WebView, layerTrackingData: String) {
    webView.tag = layerTrackingData
}

fun getActivityLabelToAdd(layerTrackingData: String?): String =
    layerTrackingData?.takeIf { it.isNotBlank() }?.let { "&$it" } ?: ""

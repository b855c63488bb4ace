package com.meltarix.portal.ads.interstitial

import android.app.Activity

/**
 * Lifecycle hooks for an interstitial ad, along with the activity it belongs to.
 */
interface DoubleClickInterstitialCallback {

    /**
     * Return interstitial activity instance
     */
    val interstitialActivity: Activity

    /**
     * When the interstitial ad is displayed
     */
    fun onInterstitialDisplay()

    /**
     * When interstitial ad has been dismissed
     */
    fun onInterstitialDismiss()

    /**
     * When interstitial ad failed to load
     */
    fun onInterstitialFailedToLoad()
}

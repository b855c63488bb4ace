package com.meltarix.portal.ads.interstitial

import com.meltarix.portal.ads.AdPlacement

/** When interstitials were shown, so that they are not shown too often. */
object InterstitialController {
    private var shownCount = 0
    private var shownTimestamp = 0L

    @JvmStatic
    fun incrementInterstitialShownCount() {
        shownCount++
    }

    @JvmStatic
    fun setInterstitialShownTimestamp(timestamp: Long) {
        shownTimestamp = timestamp
    }

    /** At most one interstitial in [MIN_DISTANCE_MILLIS]. */
    @JvmStatic
    fun isDue(now: Long) = now - shownTimestamp >= MIN_DISTANCE_MILLIS

    private const val MIN_DISTANCE_MILLIS = 30 * 60 * 1000L
}

/** Shows a full-screen ad; the ad server cannot be had here, so it reports that nothing was shown. */
class DoubleClickInterstitialManager {
    fun displayInterstitial(callback: DoubleClickInterstitialCallback, placement: AdPlacement, accountId: Long): Boolean? = null
}

/** Whether an interstitial may show, and the manager that shows one. */
class InterstitialFactory {
    fun isInterstitialAllowed(accountId: Long) = InterstitialController.isDue(System.currentTimeMillis())

    val interstitial: DoubleClickInterstitialManager? = DoubleClickInterstitialManager()
}

package com.meltarix.portal.ads.interstitial

import com.meltarix.portal.ads.AdPlacement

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

    @JvmStatic
    fun isDue(now: Long) = now - shownTimestamp >= MIN_DISTANCE_MILLIS

    private const val MIN_DISTANCE_MILLIS = 30 * 60 * 1000L
}

class DoubleClickInterstitialManager {
    fun displayInterstitial(callback: DoubleClickInterstitialCallback, placement: AdPlacement, accountId: Long): Boolean? = null
}

class InterstitialFactory {
    fun isInterstitialAllowed(accountId: Long) = InterstitialController.isDue(System.currentTimeMillis())

    val interstitial: DoubleClickInterstitialManager? = DoubleClickInterstitialManager()
}

/*
 * Decides whether a message-list interstitial may run and shows it. InterstitialFactory checks a
 * cap against the shown count and last-shown time that InterstitialController keeps in the ad
 * config's preferences, and it hands out a manager that loads a placement's ad. The check resets
 * an expired count, so it writes as well as reads.
 */
package com.meltarix.portal.ads.interstitial

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.AdvertisementConfigBlock
import java.util.concurrent.TimeUnit

/** How many interstitials were shown, and when the last one was, kept with the app's settings. */
object InterstitialController {
    /**
     * This is a getter, not a stored value: every read fetches the preferences again through the
     * application component, so that component must exist before first use.
     */
    internal val preferences get() = ComponentProvider.getApplicationComponent().advertisementConfigBlock.preferences.get()

    val interstitialShownCount get() = preferences.getInt(KEY_SHOWN_COUNT, 0)

    val interstitialShownTimestamp get() = preferences.getLong(KEY_SHOWN_TIMESTAMP, 0L)

    @JvmStatic
    fun incrementInterstitialShownCount() {
        preferences.edit().putInt(KEY_SHOWN_COUNT, interstitialShownCount + 1).apply()
    }

    @JvmStatic
    fun setInterstitialShownTimestamp(timestamp: Long) {
        preferences.edit().putLong(KEY_SHOWN_TIMESTAMP, timestamp).apply()
    }

    fun resetInterstitialShownCount() {
        preferences.edit().putInt(KEY_SHOWN_COUNT, 0).apply()
    }

    private const val KEY_SHOWN_COUNT = "interstitial.messagelist.shown.count"
    private const val KEY_SHOWN_TIMESTAMP = "interstitial.messagelist.shown.timestamp"
}

/** Loads the interstitial of the placement's ad unit and shows it over the callback's activity. */
class DoubleClickInterstitialManager {
    /**
     * Starts an asynchronous load and returns true at once, before the ad has loaded or failed.
     * The caller learns the outcome only through the callback.
     */
    fun displayInterstitial(callback: DoubleClickInterstitialCallback, placement: AdPlacement, accountId: Long): Boolean? {
        val activity = callback.interstitialActivity
        InterstitialAd.load(activity, placement.adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The activity may have closed while the ad loaded, and the ad is then dropped
                // without being shown.
                if (activity.isFinishing || activity.isDestroyed) return
                interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() = callback.onInterstitialDisplay()
                    override fun onAdDismissedFullScreenContent() = callback.onInterstitialDismiss()
                })
                interstitialAd.show(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) = callback.onInterstitialFailedToLoad()
        })
        return true
    }
}

/** At most `frequency` interstitials until `frequency period` hours have passed since the last one. */
class InterstitialFactory {
    fun isInterstitialAllowed(accountId: Long): Boolean {
        val settings = InterstitialController.preferences
        // The period setting is in hours, so 24 becomes 86,400,000 ms.
        val period = TimeUnit.HOURS.toMillis(
            settings.getInt(
                AdvertisementConfigBlock.SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY_PERIOD,
                AdvertisementConfigBlock.INTERSTITIAL_DEFAULT_FREQUENCY_PERIOD
            ).toLong()
        )
        // With no stored timestamp (0), the first check resets the count. Example: frequency 2,
        // period 24, count 2. If the last one was shown 3 h ago it stays blocked; if 25 h ago the
        // count resets to 0 and the interstitial is allowed.
        if (System.currentTimeMillis() - InterstitialController.interstitialShownTimestamp >= period) {
            InterstitialController.resetInterstitialShownCount()
        }
        return InterstitialController.interstitialShownCount < settings.getInt(
            AdvertisementConfigBlock.SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY,
            AdvertisementConfigBlock.INTERSTITIAL_DEFAULT_FREQUENCY
        )
    }

    val interstitial: DoubleClickInterstitialManager? = DoubleClickInterstitialManager()
}

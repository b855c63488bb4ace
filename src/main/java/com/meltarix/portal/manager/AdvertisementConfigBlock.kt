/*
 * Stores the advertisement section of a downloaded config in shared preferences and reads it back,
 * with a fallback default for each value. persistConfiguration writes every key in one editor and
 * commits synchronously, and the getters read those same keys. Preferences are held as a Lazy and
 * only loaded on first use. The banner flag is stored as a float, 1 or 0, and read back as a
 * probability.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument

import dagger.Lazy
import dagger.Reusable

import java.util.concurrent.TimeUnit

import timber.log.Timber

@Reusable
@SuppressLint("ApplySharedPref")
class AdvertisementConfigBlock(
    val preferences: Lazy<SharedPreferences>,
    val context: Context
) : ConfigBlock<ConfigDocument> {

    @Suppress("ComplexMethod")
    @SuppressLint("ApplySharedPref")
    override fun persistConfiguration(configDocument: ConfigDocument) {
        // When the document has no advertisement section nothing is written, and earlier values
        // stay in place.
        configDocument.advertisement?.let { advertisementJson ->
            with(preferences.get().edit()) {
                Timber.d("Got advertisement configuration: %s", this.toString())

                // Booleans become 1f or 0f here, so getMessageListProbability returns 1.0 for
                // true.
                putFloat(
                    SETTING_BANNER_MESSAGELIST_ENABLED,
                    if (advertisementJson.banner.messageListEnabled) 1f else 0f
                )
                putBoolean(SETTING_NMA_ENABLED, advertisementJson.inboxAd.enabled)
                putBoolean(
                    GOOGLE_INBOX_AD_ENABLED,
                    advertisementJson.inboxAd.googleInboxAdEnabled
                )
                // The Criteo section is optional; when it is missing the flag is stored as false
                // and the publisher id falls back to the default.
                val criteoInboxAdJson = advertisementJson.inboxAd.criteoInboxAdJson
                putBoolean(
                    CRITEO_INBOX_AD_ENABLED,
                    criteoInboxAdJson?.criteoInboxAdEnabled ?: false
                )
                putBoolean(
                    SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST,
                    advertisementJson.inboxAd.deleteWhenResponseIsEmptyList
                )
                putLong(
                    SETTING_IBA_DELETE_TIMEOUT,
                    advertisementJson.inboxAd.deleteTimeout
                )
                putLong(
                    SETTING_NMA_REFRESH_TIMEOUT_MS,
                    advertisementJson.inboxAd.refreshTimeout
                )
                putLong(
                    SETTING_INBOX_AD_INSERT_TIMEOUT_MS,
                    advertisementJson.inboxAd.mailListInsertTimeout
                )
                putBoolean(
                    SETTING_MESSAGELIST_INTERSTITIAL_ENABLED,
                    advertisementJson.interstitial.enabled
                )
                putString(SETTING_INTERSTITIAL_SOURCE, advertisementJson.interstitial.source)
                putInt(
                    SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY,
                    advertisementJson.interstitial.frequency
                )
                putInt(
                    SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY_PERIOD,
                    advertisementJson.interstitial.frequencyPeriod
                )
                putString(
                    CRITEO_INBOX_AD_PUBLISHER_ID,
                    advertisementJson.inboxAd.criteoInboxAdJson?.criteoPublisherId
                        ?: CRITEO_INBOX_AD_DEFAULT_PUBLISHER_ID
                )
                // commit blocks until the write is done, which is why the ApplySharedPref lint
                // warning is suppressed.
                commit()
            }
        }
    }

    /**
     * Gives 0 when the key was never written.
     */
    fun getMessageListProbability(): Float {
        return getFloat(SETTING_BANNER_MESSAGELIST_ENABLED, .0f)
    }

    /**
     * Default is one day, 86,400,000 ms.
     */
    fun getInboxAdTimeout(): Long {
        return preferences.get().getLong(
            SETTING_NMA_REFRESH_TIMEOUT_MS,
            TimeUnit.DAYS.toMillis(1)
        )
    }

    /**
     * Default is 15 minutes, 900,000 ms.
     */
    fun getInboxAdListInsertTimeout(): Long {
        return preferences.get().getLong(
            SETTING_INBOX_AD_INSERT_TIMEOUT_MS,
            TimeUnit.MINUTES.toMillis(15)
        )
    }

    fun isInboxAdEnabled() = preferences.get().getBoolean(SETTING_NMA_ENABLED, false)

    fun isGoogleInboxAdEnabled() = preferences.get().getBoolean(GOOGLE_INBOX_AD_ENABLED, false)

    fun isCriteoInboxAdEnabled() = preferences.get().getBoolean(CRITEO_INBOX_AD_ENABLED, false)

    fun getCriteoInboxAdPublisherId(): String? =
        preferences.get()
            .getString(CRITEO_INBOX_AD_PUBLISHER_ID, CRITEO_INBOX_AD_DEFAULT_PUBLISHER_ID)

    /**
     * Default is 24 hours, 86,400,000 ms.
     */
    fun getOldInboxAdDeleteTimeout(): Long {
        return preferences.get().getLong(SETTING_IBA_DELETE_TIMEOUT, TimeUnit.HOURS.toMillis(24))
    }

    /**
     * Unlike the other flags, this one defaults to true when never persisted.
     */
    fun canDeleteInboxAdIfResponseIsEmptyList(): Boolean {
        return preferences.get().getBoolean(SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST, true)
    }

    @Suppress("TooGenericExceptionCaught")
    private fun getFloat(key: String, defValue: Float): Float {
        // Stays 0f if the stored value under key is not a float; otherwise it becomes the stored
        // value, or defValue when the key is absent.
        var float = 0f
        try {
            float = preferences.get().getFloat(key, defValue)
        } catch (exception: ClassCastException) {
            Timber.e(exception, "ClassCastException when getting float value from preferences")
        }
        return float
    }

    /**
     * Nothing is needed after persisting.
     */
    override fun postConfigHook() {
    }

    companion object {
        /**
         * These strings are the stored preference names, so changing one leaves the old value
         * unread and the getter falls back to its default.
         */
        const val SETTING_BANNER_MESSAGELIST_ENABLED = "banner.messagelist.enabled"
        const val SETTING_NMA_ENABLED = "nma.messagelist.enabled"
        const val SETTING_NMA_REFRESH_TIMEOUT_MS = "nma.messagelist.refresh.timeout.ms"
        const val SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST =
            "iba.deleteWhenResponseIsEmptyList.enabled"
        const val SETTING_IBA_DELETE_TIMEOUT = "iba.deleteTimeout.ms"
        const val SETTING_INBOX_AD_INSERT_TIMEOUT_MS = "iba.messagelist.insert.timeout.ms"
        const val SETTING_MESSAGELIST_INTERSTITIAL_ENABLED =
            "adition.interstitial.messagelist.enabled"
        const val SETTING_INTERSTITIAL_SOURCE = "interstitial.source"
        const val GOOGLE_INBOX_AD_ENABLED = "iba.google.enabled"
        const val SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY =
            "adition.interstitial.messagelist.frequency"
        const val SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY_PERIOD =
            "adition.interstitial.messagelist.frequency.period"
        const val CRITEO_INBOX_AD_ENABLED = "iba.criteo.enabled"
        const val CRITEO_INBOX_AD_PUBLISHER_ID = "iba.criteo.publisher.id"

        const val INTERSTITIAL_DEFAULT_FREQUENCY = 2
        const val INTERSTITIAL_DEFAULT_FREQUENCY_PERIOD = 168

        /**
         * Used both when writing and when reading whenever no Criteo publisher id is available.
         */
        private const val CRITEO_INBOX_AD_DEFAULT_PUBLISHER_ID = "YOUR_CRITEO_PUBLISHER_ID"
    }
}

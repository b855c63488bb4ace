package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.manager.AdvertisementConfigBlock
import java.util.concurrent.TimeUnit

/** Refresh timeout of the inbox ads when the document gives none: one day, as AdvertisementConfigBlock reads it. */
val defaultInboxAdRefreshTimeout: Long = TimeUnit.DAYS.toMillis(1)

/** The advertisement section: list banner, inbox ads and interstitials. */
data class AdvertisementJson(
    @JsonProperty("banner") val banner: BannerJson = BannerJson(),
    @JsonProperty("inboxAd") val inboxAd: InboxAdJson = InboxAdJson(),
    @JsonProperty("interstitial") val interstitial: InterstitialJson = InterstitialJson()
)

data class BannerJson(
    @JsonProperty("messageListEnabled") val messageListEnabled: Boolean = false
)

data class InterstitialJson(
    @JsonProperty("enabled") val enabled: Boolean = false,
    @JsonProperty("source") val source: String? = null,
    @JsonProperty("frequency") val frequency: Int = AdvertisementConfigBlock.INTERSTITIAL_DEFAULT_FREQUENCY,
    @JsonProperty("frequencyPeriod") val frequencyPeriod: Int = AdvertisementConfigBlock.INTERSTITIAL_DEFAULT_FREQUENCY_PERIOD
)

/*
 * Jackson-bound shape of the advertisement section of the configuration document. Every property
 * has a default, so each class can be built with no arguments. The interstitial frequency defaults
 * come from AdvertisementConfigBlock.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.manager.AdvertisementConfigBlock
import java.util.concurrent.TimeUnit

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
val defaultInboxAdRefreshTimeout: Long = TimeUnit.DAYS.toMillis(1)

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

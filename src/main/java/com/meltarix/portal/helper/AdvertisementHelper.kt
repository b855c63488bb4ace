/*
 * Builds ad configuration and targeting tagged with the account uuid. getAdTargeting keeps only
 * non-null values, so with source "inbox" and the others null, the map holds just account and
 * source.
 */
package com.meltarix.portal.helper

import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.ads.AdConfiguration
import com.meltarix.portal.ads.AdPlacement
import com.meltarix.portal.ads.AdTargeting

class AdvertisementHelper(private val accountUuid: String) {

    fun createAdConfiguration(activity: FragmentActivity, placement: AdPlacement): AdConfiguration? =
        AdConfiguration(activity, placement, AdTargeting(mapOf("account" to accountUuid)))

    fun getAdTargeting(source: String?, tagId: String?, categoryType: String?): AdTargeting? = AdTargeting(
        listOf("account" to accountUuid, "source" to source, "tag" to tagId, "category" to categoryType)
            .mapNotNull { (key, value) -> value?.let { key to it } }.toMap(),
    )
}

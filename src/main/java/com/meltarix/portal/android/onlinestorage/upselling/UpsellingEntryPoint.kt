/*
 * Each upsell entry point carries an in-app purchase identifier and a campaign name.
 */
package com.meltarix.portal.android.onlinestorage.upselling

sealed class UpsellingEntryPoint(private val iapIdentifier: String, private val campaign: String) {
    fun getIapIdentifier() = iapIdentifier

    fun getCampaign() = campaign

    class DrawerBanner : UpsellingEntryPoint("cloud_drawer_banner", "drawer_banner")
}

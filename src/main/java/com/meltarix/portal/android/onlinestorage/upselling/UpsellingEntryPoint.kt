package com.meltarix.portal.android.onlinestorage.upselling

/** A place in the module that offers more storage, with its in-app purchase entry point and campaign. */
sealed class UpsellingEntryPoint(private val iapIdentifier: String, private val campaign: String) {
    fun getIapIdentifier() = iapIdentifier

    fun getCampaign() = campaign

    class DrawerBanner : UpsellingEntryPoint("cloud_drawer_banner", "drawer_banner")
}

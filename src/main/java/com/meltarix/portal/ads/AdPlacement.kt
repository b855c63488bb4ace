package com.meltarix.portal.ads

import android.content.Context
import androidx.fragment.app.FragmentActivity

/** Where the list shows ads, with whether the folder holds inbox ads. */
data class MailListAdConfiguration(val adPlacementLocation: AdPlacementLocation, val hasInboxAds: Boolean)

/** An ad slot of the ad server: the unit id that the location of the list maps to. */
data class AdPlacement(val location: AdPlacementLocation, val adUnitId: String)

/** The ad slots of the list's locations. */
class AdPlacementProvider {
    fun getAdPlacement(location: AdPlacementLocation) = AdPlacement(location, "mail/" + location.name.lowercase())
}

/** The targeting values sent with an ad request. */
data class AdTargeting(val values: Map<String, String>)

/** One ad request of an account: its slot and targeting. */
data class AdConfiguration(val activity: FragmentActivity, val placement: AdPlacement, val targeting: AdTargeting)

/** Whether the user bought the ad-free mailbox: the store answers unpaid here, so ads show. */
object AdController {
    @JvmStatic
    fun isAdfree(): Boolean = false
}


/*
 * Plain data holders for mail-list ad setup. AdPlacementProvider builds the ad unit id from the
 * location, so MAILLIST_UNIFIED gives "mail/maillist_unified", and AdController.isAdfree always
 * returns false.
 */
package com.meltarix.portal.ads

import android.content.Context
import androidx.fragment.app.FragmentActivity

data class MailListAdConfiguration(val adPlacementLocation: AdPlacementLocation, val hasInboxAds: Boolean)

data class AdPlacement(val location: AdPlacementLocation, val adUnitId: String)

class AdPlacementProvider {
    fun getAdPlacement(location: AdPlacementLocation) = AdPlacement(location, "mail/" + location.name.lowercase())
}

data class AdTargeting(val values: Map<String, String>)

data class AdConfiguration(val activity: FragmentActivity, val placement: AdPlacement, val targeting: AdTargeting)

object AdController {
    @JvmStatic
    fun isAdfree(): Boolean = false
}


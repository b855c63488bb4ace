/*
 * Checks through Google Play services whether they are missing on the device.
 */
package com.meltarix.portal.push

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlayStoreAvailabilityHelper(private val context: Context) {
    /**
     * Only SERVICE_MISSING gives true; any other result, such as an outdated or disabled service,
     * gives false.
     */
    val isGooglePlayServiceMissing: Boolean
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SERVICE_MISSING
}

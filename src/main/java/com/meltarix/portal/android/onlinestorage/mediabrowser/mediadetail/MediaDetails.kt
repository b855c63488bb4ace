/*
 * Holds the device and location values for the detail screen and turns coordinates into a geo URI
 * whose query repeats them as the marked point.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.net.Uri

data class DeviceInfo(val name: String)

data class LocationData(val latitude: Double, val longitude: Double)

object GeoIntentUriProvider {
    fun getGeoUri(locationData: LocationData): Uri =
        Uri.parse("geo:${locationData.latitude},${locationData.longitude}?q=${locationData.latitude},${locationData.longitude}")
}

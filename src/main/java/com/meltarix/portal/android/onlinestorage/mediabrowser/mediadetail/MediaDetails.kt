package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.net.Uri

/** The device that took a photo. */
data class DeviceInfo(val name: String)

/** Where a photo was taken. */
data class LocationData(val latitude: Double, val longitude: Double)

/** The geo: address of a place, which a maps app opens. */
object GeoIntentUriProvider {
    fun getGeoUri(locationData: LocationData): Uri =
        Uri.parse("geo:${locationData.latitude},${locationData.longitude}?q=${locationData.latitude},${locationData.longitude}")
}

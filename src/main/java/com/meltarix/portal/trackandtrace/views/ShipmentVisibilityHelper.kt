package com.meltarix.portal.trackandtrace.views

import com.meltarix.portal.trackandtrace.ShipmentRepresentation
import com.meltarix.portal.util.URLUtilWrapper

/** Which parts of a shipment the track-and-trace card shows. */
class ShipmentVisibilityHelper(shipment: ShipmentRepresentation, urlUtilWrapper: URLUtilWrapper) {
    /** The carrier's logo, for carriers the service supports. */
    val isLogoVisible: Boolean = shipment.carrierSupported

    /** The live tracking state, when the carrier is supported and reports a known state. */
    val isGenerallyVisible: Boolean = shipment.carrierSupported &&
        !shipment.trackingState.isNullOrEmpty() && shipment.trackingState != "UNKNOWN"

    /** The link to the carrier's tracking page, when there is a valid one. */
    val isLinkInHeaderVisible: Boolean =
        urlUtilWrapper.isValidUrl(shipment.trackingCustomUrl ?: shipment.trackingGenericUrl)
}

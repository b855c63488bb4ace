/*
 * Derives three visibility flags once, at construction, from a shipment; later changes to the
 * shipment do not update them.
 */
package com.meltarix.portal.trackandtrace.views

import com.meltarix.portal.trackandtrace.ShipmentRepresentation
import com.meltarix.portal.util.URLUtilWrapper

class ShipmentVisibilityHelper(shipment: ShipmentRepresentation, urlUtilWrapper: URLUtilWrapper) {
    val isLogoVisible: Boolean = shipment.carrierSupported

    val isGenerallyVisible: Boolean = shipment.carrierSupported &&
        !shipment.trackingState.isNullOrEmpty() && shipment.trackingState != "UNKNOWN"

    val isLinkInHeaderVisible: Boolean =
        urlUtilWrapper.isValidUrl(shipment.trackingCustomUrl ?: shipment.trackingGenericUrl)
}

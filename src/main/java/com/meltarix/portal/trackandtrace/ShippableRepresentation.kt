/*
 * Models what the orders list can show behind one interface that yields shipments: an order with
 * its mails and shipments, shipments without an order, and an object with none. Callers read the
 * shipments without telling these cases apart.
 */
package com.meltarix.portal.trackandtrace

interface ShippableRepresentation {
    fun provideShipments(): List<ShipmentRepresentation>
}

data class OrderRepresentation(
    val orderId: String,
    val shopName: String,
    val orderDescription: String?,
    val orderCreationTimestamp: Long?,
    val orderModificationTimestamp: Long?,
    val unreadMailCount: Int,
    val mailUids: List<String>,
    val shipments: List<ShipmentRepresentation>
) : ShippableRepresentation {
    override fun provideShipments() = shipments
}

data class ShipmentsOnlyRepresentation(val shipments: List<ShipmentRepresentation>) : ShippableRepresentation {
    override fun provideShipments() = shipments
}

/**
 * One shared instance whose list is always empty, so callers need no null check.
 */
object EmptyOrderRepresentation : ShippableRepresentation {
    override fun provideShipments() = emptyList<ShipmentRepresentation>()
}

/**
 * trackingSteps can be null as well as empty, and callers must handle both.
 */
data class ShipmentRepresentation(
    val carrier: String,
    val shipmentDescription: String?,
    val carrierSupported: Boolean,
    val trackingGenericUrl: String?,
    val trackingCustomUrl: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val trackingSteps: List<TrackingStepRepresentation>?
)

data class TrackingStepRepresentation(
    val carrierTimestamp: Long?,
    val carrierMessage: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val location: String?,
    val location2: String?,
    val estimatedDeliveryDate: String?,
    val estimatedDeliveryTimeFrom: String?,
    val estimatedDeliveryTimeTo: String?
)

package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration

/** An entry of the orders list as the rows show it. */
interface ShippableRepresentation {
    fun provideShipments(): List<ShipmentRepresentation>
}

data class OrderRepresentation(
    val orderId: String,
    val shopName: String,
    val orderDescription: String?,
    val orderCreationTimestamp: Long,
    val orderModificationTimestamp: Long,
    val unreadMailCount: Int,
    val mailUids: List<String>,
    val shipments: List<ShipmentRepresentation>,
) : ShippableRepresentation {
    override fun provideShipments() = shipments
}

data class ShipmentsOnlyRepresentation(val shipments: List<ShipmentRepresentation>) : ShippableRepresentation {
    override fun provideShipments() = shipments
}

object EmptyOrderRepresentation : ShippableRepresentation {
    override fun provideShipments() = emptyList<ShipmentRepresentation>()
}

data class ShipmentRepresentation(
    val carrier: String,
    val shipmentDescription: String?,
    val carrierSupported: Boolean,
    val trackingGenericUrl: String?,
    val trackingCustomUrl: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val trackingSteps: List<TrackingStepRepresentation>?,
)

data class TrackingStepRepresentation(
    val carrierTimestamp: Long,
    val carrierMessage: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val location: String?,
    val location2: String?,
    val estimatedDeliveryDate: String?,
    val estimatedDeliveryTimeFrom: String?,
    val estimatedDeliveryTimeTo: String?,
)

data class MailRepresentation(
    val mailId: Long,
    val mailUid: String,
    val folderId: Long,
    val subject: String?,
    val sender: String?,
    val internalDate: Long,
    val priority: Int,
    val preview: String?,
    val hasAttachments: Boolean,
    val isUnread: Boolean,
    val isForwarded: Boolean,
    val isAnswered: Boolean,
    val isStarred: Boolean,
    val trustedLogoId: String?,
    val sealUri: String?,
    val trustedLogo: String?,
    val pgpType: String?,
    val contactColor: Int,
    val trustedConfiguration: TrustedConfiguration,
    val attachments: List<AttachmentRepresentation>,
)

data class AttachmentRepresentation(val id: Long, val fileName: String, val mailId: Long, val iconAttrRes: Int)

/** What opening a mail of the orders list needs: its folder, the mail and the mails to page through. */
data class MailItemClickData(val folderId: Long, val clickedItemMailId: Long, val mailUuids: List<String>)

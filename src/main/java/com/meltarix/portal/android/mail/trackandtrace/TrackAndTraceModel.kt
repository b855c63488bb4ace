package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import java.util.Date

/** An entry of the orders list: an order, shipments without an order, or the "no orders" entry. */
interface Shippable

/** An order of a shop, with the mails about it and its shipments. */
data class Order(
    val orderId: String,
    val shopName: String,
    val orderDescription: String?,
    val orderCreationTimestamp: Long,
    val orderModificationTimestamp: Long,
    val unreadMailCount: Int?,
    val mailUids: List<String>,
    val shipments: List<Shipment>,
) : Shippable

/** Shipments that belong to no known order. */
data class Shipments(val shipments: List<Shipment>) : Shippable

/** The entry of an account without orders. */
object EmptyOrder : Shippable

/** One parcel of a carrier and its tracking state. */
data class Shipment(
    val carrier: String,
    val shipmentDescription: String?,
    val carrierSupported: Boolean,
    val trackingGenericUrl: String?,
    val trackingCustomUrl: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val trackingHistory: List<TrackingEvent>?,
)

/** One step of a shipment's tracking history. */
data class TrackingEvent(
    val carrierTimestamp: Long,
    val carrierMessage: String?,
    val trackingState: String?,
    val trackingStateDetailed: String?,
    val carrierTrackingLocation: String?,
    val estimatedDeliveryDate: Date?,
    val estimatedDeliveryTimeFrom: Date?,
    val estimatedDeliveryTimeTo: Date?,
)

/** A mail about an order. */
data class Mail(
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
    val from: String,
    val trustedConfiguration: TrustedConfiguration,
    val attachments: List<Attachment>,
)

/** An attachment of an order mail; [iconAttrRes] is the theme attribute of its file-type icon. */
data class Attachment(val id: Long, val fileName: String, val mailId: Long, val iconAttrRes: Int)

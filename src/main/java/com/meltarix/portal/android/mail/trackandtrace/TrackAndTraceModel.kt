/*
 * Models the track-and-trace data. A page item is an Order, a bare list of Shipments, or
 * EmptyOrder, and the Shippable interface is what they share. Orders and shipments carry the
 * carrier's tracking state and history. Mail and Attachment describe a mail together with its
 * attachments.
 */
package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import java.util.Date

interface Shippable

/**
 * The repository collects mailUids from every Order on a page and has the host search for and
 * store those mails. unreadMailCount may be null.
 */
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

data class Shipments(val shipments: List<Shipment>) : Shippable

object EmptyOrder : Shippable

/**
 * trackingHistory may be null as well as empty. Both tracking URLs are optional even when
 * carrierSupported is true.
 */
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

/**
 * One carrier report in a shipment's history: carrierTimestamp is a number, while the delivery
 * estimates are optional Dates.
 */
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

data class Attachment(val id: Long, val fileName: String, val mailId: Long, val iconAttrRes: Int)

/*
 * Turns track-and-trace domain objects (orders, shipments, tracking history, mails and
 * attachments) into representation objects, copying most fields as they are.
 * convertToShippableRepresentation picks a conversion by the Shippable's runtime type. Orders and
 * bare Shipments both go through the same per-shipment conversion. Each shipment's tracking
 * history is sorted newest first, and its estimated delivery values are formatted into strings.
 * The date and time formats are read once from the ConversionHelper at construction and reused by
 * every later conversion.
 */
package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.Attachment
import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder
import com.meltarix.portal.android.mail.trackandtrace.Mail
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipment
import com.meltarix.portal.android.mail.trackandtrace.Shipments
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.helper.ConversionHelper
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper

import java.text.DateFormat

class OrderConverter(converter: ConversionHelper) {

    private val dateFormat: DateFormat = converter.dateFormat
    private val timeFormat: DateFormat = converter.timeFormat

    /**
     * A null unreadMailCount becomes 0, so the representation always carries a count. Shipments
     * are converted one by one and keep their list order.
     */
    fun convertOrderToRepresentation(order: Order): OrderRepresentation {
        return OrderRepresentation(
            order.orderId,
            order.shopName,
            order.orderDescription,
            order.orderCreationTimestamp,
            order.orderModificationTimestamp,
            order.unreadMailCount ?: 0,
            order.mailUids,
            getShipmentRepresentation(order.shipments))
    }

    /**
     * The contact color is computed by the ContactBadgeHelper from the mail's from field rather
     * than copied. Attachments are mapped in list order, and every other argument is passed
     * through unchanged.
     */
    @Suppress("ComplexMethod") // Converting many fields
    fun convertMailToRepresentation(orderMail: Mail, contactBadgeHelper: ContactBadgeHelper): MailRepresentation {
        // Body resource and body preview keep their default values
        return MailRepresentation(
                orderMail.mailId,
                orderMail.mailUid,
                orderMail.folderId,
                orderMail.subject,
                orderMail.sender,
                orderMail.internalDate,
                orderMail.priority,
                orderMail.preview,
                orderMail.hasAttachments,
                orderMail.isUnread,
                orderMail.isForwarded,
                orderMail.isAnswered,
                orderMail.isStarred,
                orderMail.trustedLogoId,
                orderMail.sealUri,
                orderMail.trustedLogo,
                orderMail.pgpType,
                contactColor = contactBadgeHelper.generateContactColor(orderMail.from),
                trustedConfiguration = orderMail.trustedConfiguration,
                attachments = getAttachmentRepresentation(orderMail.attachments))
    }

    /**
     * The list overload delegates to the single-attachment overload below; Kotlin picks between
     * them by parameter type.
     */
    private fun getAttachmentRepresentation(attachments: List<Attachment>) =
            attachments.map { attachment -> getAttachmentRepresentation(attachment) }

    private fun getAttachmentRepresentation(attachment: Attachment) =
            AttachmentRepresentation(
                    attachment.id, attachment.fileName,
                    attachment.mailId, attachment.iconAttrRes)

    private fun getShipmentRepresentation(shipments: List<Shipment>) =
        shipments.map { shipment -> getShipmentRepresentation(shipment) }

    /**
     * The tracking step list is null, not empty, when the shipment has no tracking history, so
     * consumers must handle both cases.
     */
    private fun getShipmentRepresentation(shipment: Shipment) =
        ShipmentRepresentation(
            shipment.carrier,
            shipment.shipmentDescription,
            shipment.carrierSupported,
            shipment.trackingGenericUrl,
            shipment.trackingCustomUrl,
            shipment.trackingState,
            shipment.trackingStateDetailed,
            getTrackingRepresentationListForShipment(shipment))

    /**
     * A null trackingHistory short-circuits through the safe calls to null. Otherwise steps are
     * ordered by carrierTimestamp descending, so timestamps 10, 30, 20 come out as 30, 20, 10; the
     * sort is stable, so equal timestamps keep their input order. The estimated delivery date uses
     * dateFormat and the from/to times use timeFormat, and each stays null when its source is
     * null.
     */
    private fun getTrackingRepresentationListForShipment(shipment: Shipment):
            List<TrackingStepRepresentation>? =
                shipment.trackingHistory
                        ?.sortedByDescending { it.carrierTimestamp }
                        ?.map { tracking ->
                            TrackingStepRepresentation(
                                    tracking.carrierTimestamp,
                                    tracking.carrierMessage,
                                    tracking.trackingState,
                                    tracking.trackingStateDetailed,
                                    tracking.carrierTrackingLocation,
                                    tracking.carrierTrackingLocation,
                                    tracking.estimatedDeliveryDate?.let { dateFormat.format(it) },
                                    tracking.estimatedDeliveryTimeFrom?.let { timeFormat.format(it) },
                                    tracking.estimatedDeliveryTimeTo?.let { timeFormat.format(it) }
                            )
                        }

    /**
     * EmptyOrder is checked first, Order gets the full order conversion, and Shipments become a
     * shipments-only representation. Any other Shippable subtype falls through to the empty
     * representation instead of failing.
     */
    fun convertToShippableRepresentation(shippable: Shippable): ShippableRepresentation =
            when(shippable) {
                is EmptyOrder -> EmptyOrderRepresentation
                is Order -> convertOrderToRepresentation(shippable)
                is Shipments -> ShipmentsOnlyRepresentation(shippable.shipments.map { getShipmentRepresentation(it) })
                else -> EmptyOrderRepresentation
            }
}

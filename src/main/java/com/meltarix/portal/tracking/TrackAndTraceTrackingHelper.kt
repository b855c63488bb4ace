/*
 * Builds tracking labels for the shipment-tracking smart service shown in a mail and sends them to
 * MailModuleTracker as single-mail actions. The main "shown" method walks every shipment and fills
 * parallel pipe-separated lists of carrier, display type, delivery state and logo flag, then joins
 * them into one query-style label. The overload without a shippable sends the same keys with empty
 * values. Both "shown" methods also raise the smart inbox view counter, while the detail, category
 * click and link click methods only send a tracker event. No state is kept between calls.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.smartinbox.SmartInboxViewCounter
import com.meltarix.portal.trackandtrace.OrderRepresentation
import com.meltarix.portal.trackandtrace.ShipmentRepresentation
import com.meltarix.portal.trackandtrace.ShippableRepresentation
import com.meltarix.portal.trackandtrace.views.ShipmentVisibilityHelper
import com.meltarix.portal.util.URLUtilWrapper
import dagger.Reusable
import java.util.Locale

/**
 * This class manages tracking pixels for the track and trace smart service in the mail view:
 * shown, detail shown, category click and carrier link click tracking.
 */
@Reusable
class TrackAndTraceTrackingHelper(
    private val tracker: MailModuleTracker,
    private val urlUtilWrapper: URLUtilWrapper,
    private val smartInboxViewCounter: SmartInboxViewCounter
) {

    /**
     * Each shipment adds one entry to every list, so the lists stay aligned by index; for carriers
     * A and B the label holds "smartshipper=A|B". A non-null displayType is written once for the
     * whole shippable, and no type is then worked out per shipment.
     */
    fun trackShoppingViewWasShown(accountId: Long, mailId: Long, shippable: ShippableRepresentation, displayType: TnTSmartDisplayType?) {
        // Only orders carry a shop name; any other shippable reports an empty smartshop value.
        val shopName = if (shippable is OrderRepresentation) shippable.shopName else ""
        val carrierName = StringBuilder()
        val logoLabel = StringBuilder()
        val allTrackingState = StringBuilder()
        val allDisplaytypes = StringBuilder()

        val suppliedDisplayType = displayType
        if (suppliedDisplayType != null) {
            allDisplaytypes.append(displayType?.value ?: "")
        }

        val size = shippable.provideShipments().size
        for (j in 0 until size) {
            val shipment = shippable.provideShipments()[j] as ShipmentRepresentation
            val shipmentHelper = ShipmentVisibilityHelper(shipment, urlUtilWrapper)
            // The separator goes before every entry except the first; for three shipments the
            // carrier list reads "A|B|C".
            val delimiter: String = if (size > 1 && j != 0) "|" else ""

            carrierName.append(delimiter)
            carrierName.append(shipment.carrier)

            // Without a supplied type, each shipment's type comes from its visibility helper, so
            // allDisplaytypes gets one entry per shipment.
            var displayTypeLabel = displayType?.value
            if (displayTypeLabel == null) {
                displayTypeLabel = getSmartDisplayType(shipmentHelper)
                allDisplaytypes.append(delimiter)
                allDisplaytypes.append(displayTypeLabel)
            }

            allTrackingState.append(delimiter)
            allTrackingState.append(getLabelForTracking(shipment.trackingState,
                    shipment.trackingStateDetailed))

            logoLabel.append(delimiter)

            if (shipmentHelper.isLogoVisible) {
                logoLabel.append("1")
            } else {
                logoLabel.append("0")
            }
        }

        // With no shipments the logo list is empty and "0" is sent instead, so smartlogo never
        // goes out blank.
        val label = "smartshipper=$carrierName" +
                "&smartdisplaytype=$allDisplaytypes" +
                "&smartshop=$shopName" +
                "&smartdeliverystate=$allTrackingState" +
                "&smartlogo=${if (StringUtils.isEmpty(logoLabel)) "0" else logoLabel}"

        tracker.trackSingleMailAction(
                MailTrackerSections.SMART_SERVICE_SHOWN,
                11,
                mailId,
                accountId,
                label)

        smartInboxViewCounter.incrementTrackAndTraceSmartServiceShown()
    }

    /**
     * Gives an empty string for a null or "UNKNOWN" state. Otherwise it gives the lowercased
     * state, plus "_" and the lowercased detail when there is one. For example, "IN_TRANSIT" with
     * "DELAYED" becomes "in_transit_delayed". Locale.US keeps the lowercasing the same on every
     * device locale.
     */
    private fun getLabelForTracking(trackingState: String?, trackingStateDetailed: String?): String {
        val labelBuilder = StringBuilder()
        if (trackingState != null && trackingState != "UNKNOWN") {
            labelBuilder.append(trackingState.lowercase(Locale.US))
            if (trackingStateDetailed != null && trackingStateDetailed.isNotEmpty()) {
                labelBuilder.append("_")
                labelBuilder.append(trackingStateDetailed.lowercase(Locale.US))
            }
        }

        return labelBuilder.toString()
    }

    /**
     * For a view shown without a shippable, every key is kept but only the display type is filled,
     * and smartlogo is fixed at "0".
     */
    fun trackShoppingViewWasShown(accountId: Long, mailId: Long, displayType: TnTSmartDisplayType) {
        val label = "smartshipper=" +
                "&smartdisplaytype=" + displayType.value +
                "&smartshop=" +
                "&smartdeliverystate=" +
                "&smartlogo=0"

        tracker.trackSingleMailAction(
                MailTrackerSections.SMART_SERVICE_SHOWN,
                11,
                mailId,
                accountId,
                label)

        smartInboxViewCounter.incrementTrackAndTraceSmartServiceShown()
    }

    /**
     * The checks run in order, so a generally visible shipment is labelled with tracking even when
     * its header link is visible too.
     */
    private fun getSmartDisplayType(shipmentVisibilityHelper: ShipmentVisibilityHelper): String {
        return when {
            shipmentVisibilityHelper.isGenerallyVisible -> TnTSmartDisplayType.CATEGORY_LINK_TRACKING.value
            shipmentVisibilityHelper.isLinkInHeaderVisible -> TnTSmartDisplayType.CATEGORY_LINK.value
            else -> TnTSmartDisplayType.CATEGORY.value
        }
    }

    /**
     * Unlike the "shown" methods, this one does not touch the smart inbox view counter.
     */
    fun trackShoppingViewDetailWasShown(accountId: Long, mailId: Long, shipment: ShipmentRepresentation, shopName: String?) {
        val label = "smartshipper=" + shipment.carrier +
                "&smartshop=" + (shopName ?: "")

        tracker.trackSingleMailAction(
                MailTrackerSections.TNT_SMART_SERVICE_SHIPPER_DETAILS_SHOWN,
                11,
                mailId,
                accountId,
                label)
    }

    /**
     * No label is attached; the event carries only the section, mail and account.
     */
    fun trackCategoryClick(accountId: Long, mailId: Long) {
        tracker.trackSingleMailAction(
                MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK,
                11,
                mailId,
                accountId)
    }

    fun trackCarrierLinkClicked(smartShipper: String?, shopname: String?, accountId: Long, mailId: Long) {
        // A null shipper or shop becomes an empty value rather than being left out of the label.
        val label = "smartsource=mail&smartshipper=" + (smartShipper ?: "") +
                "&smartshop=" + (shopname ?: "")
        tracker.trackSingleMailAction(
                MailTrackerSections.SMART_SERVICE_LINK_CLICK,
                11,
                mailId,
                accountId,
                label)
    }

    /**
     * Each value is the exact text sent as smartdisplaytype.
     */
    enum class TnTSmartDisplayType(val value: String) {
        CATEGORY_LINK_TRACKING ("category_link_tracking"),
        CATEGORY_LINK ("category_link"),
        CATEGORY("category")
    }

}

package com.meltarix.portal.android.mail.trackandtrace.network

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.Shipment
import com.meltarix.portal.android.mail.trackandtrace.Shipments
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.IOException

interface TrackAndTraceApi {
    @GET("TrackAndTrace/v3/Orders")
    fun orders(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("filter") filters: List<String>): Call<OrdersResponse>
}

class ShipmentResponse(
    var carrier: String = "",
    var shipmentDescription: String? = null,
    var carrierSupported: Boolean = false,
    var trackingGenericUrl: String? = null,
    var trackingCustomUrl: String? = null,
    var trackingState: String? = null,
    var trackingStateDetailed: String? = null,
) {
    fun toShipment() = Shipment(
        carrier, shipmentDescription, carrierSupported, trackingGenericUrl, trackingCustomUrl, trackingState, trackingStateDetailed, null,
    )
}

class OrderResponse(
    var orderId: String = "",
    var shopName: String = "",
    var orderDescription: String? = null,
    var orderCreationTimestamp: Long = 0,
    var orderModificationTimestamp: Long = 0,
    var unreadMailCount: Int? = null,
    var mailUids: List<String> = emptyList(),
    var shipments: List<ShipmentResponse> = emptyList(),
)

class OrdersResponse(
    var orders: List<OrderResponse> = emptyList(),
    var shipments: List<ShipmentResponse> = emptyList(),
    var nextOffset: Int? = null,
)

/** One page of the list: parcels of no order first, then orders; [nextOffset] null on the last page. */
class ShippablePage(val items: List<Shippable>, val nextOffset: Int?)

/** The client of the track-and-trace REST API (V3) for one account. */
class TrackAndTraceCommunicator(private val api: TrackAndTraceApi) {

    @Throws(RequestException::class)
    fun getShippables(offset: Int, limit: Int, filters: List<String>): ShippablePage {
        val call = api.orders(offset, limit, filters)
        val response = try {
            call.execute()
        } catch (e: IOException) {
            throw RequestException("Request to the track-and-trace server failed", e)
        }
        val body = response.body()?.takeIf { response.isSuccessful }
            ?: throw RequestException("Track-and-trace server answered ${response.code()}")
        val orders = body.orders.map {
            Order(
                it.orderId, it.shopName, it.orderDescription, it.orderCreationTimestamp, it.orderModificationTimestamp,
                it.unreadMailCount, it.mailUids, it.shipments.map(ShipmentResponse::toShipment),
            )
        }
        val shipments = body.shipments.takeIf { it.isNotEmpty() }?.let { listOf(Shipments(it.map(ShipmentResponse::toShipment))) }.orEmpty()
        return ShippablePage(shipments + orders, body.nextOffset)
    }
}

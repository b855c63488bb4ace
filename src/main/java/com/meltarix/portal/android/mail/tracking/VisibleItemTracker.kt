package com.meltarix.portal.android.mail.tracking

import androidx.recyclerview.widget.RecyclerView

sealed class TrackingData {
    data class OrderData(val orderId: String) : TrackingData()
    data class TrustedMailData(val trustedLogoId: String, val trustedCheckId: String) : TrackingData()
}

interface VisibleItemCallback {
    fun trackItem(trackingData: TrackingData)
}

class VisibleItemTracker(private val callback: VisibleItemCallback) : RecyclerView.OnScrollListener() {
    private val tracked = mutableSetOf<TrackingData>()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        for (i in 0 until recyclerView.childCount) {
            val data = recyclerView.getChildAt(i).tag as? TrackingData ?: continue
            if (tracked.add(data)) callback.trackItem(data)
        }
    }
}

package com.meltarix.portal.android.mail.tracking

data class TrackingPermissions(
    val isBrainTrackingAllowed: Boolean,
    val isReachTrackingAllowed: Boolean,
    val isTropTrackingAllowed: Boolean,
    val debugTrackingToasts: Boolean,
    val isTGPTrackingAllowed: Boolean,
    val isAdvertisementTrackingAllowed: Boolean
)

package com.meltarix.portal.android.mail.tracking

/** Which kinds of tracking the account's consents allow, and whether pixels are shown as debug toasts. */
data class TrackingPermissions(
    val isBrainTrackingAllowed: Boolean,
    val isReachTrackingAllowed: Boolean,
    val isTropTrackingAllowed: Boolean,
    val debugTrackingToasts: Boolean,
    val isTGPTrackingAllowed: Boolean,
    val isAdvertisementTrackingAllowed: Boolean
)

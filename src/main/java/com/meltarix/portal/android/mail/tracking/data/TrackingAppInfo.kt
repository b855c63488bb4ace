package com.meltarix.portal.android.mail.tracking.data

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

data class TrackingAppInfo(
    val hasAccounts: Boolean,
    val brand: Int,
    val versionCode: Int,
    val versionName: String,
    val advertisingId: String?,
    val isTrackingOptOut: Boolean,
    val sessionType: String
) {
    val appBrandString: String
        get() = (AppBrand.values().getOrNull(brand + 1) ?: AppBrand.UNKNOWN).name.lowercase()
}

package com.meltarix.portal.android.mail.tracking.data

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/** [brand] is the brand id that BrandHelper detects. */
data class TrackingAppInfo(
    val hasAccounts: Boolean,
    val brand: Int,
    val versionCode: Int,
    val versionName: String,
    val advertisingId: String?,
    val isTrackingOptOut: Boolean,
    val sessionType: String
) {
    /** The brand's name in lower case; [AppBrand] lists the brands in id order after UNKNOWN. */
    val appBrandString: String
        get() = (AppBrand.values().getOrNull(brand + 1) ?: AppBrand.UNKNOWN).name.lowercase()
}

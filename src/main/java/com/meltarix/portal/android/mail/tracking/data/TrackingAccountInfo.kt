package com.meltarix.portal.android.mail.tracking.data

import com.meltarix.portal.android.mail.tracking.TrackingPermissions

data class TrackingAccountInfo(
    val name: String,
    val uuid: String,
    val isUsingPush: Boolean,
    val profile: MobsiProfile,
    val brand: TrackingBrand,
    val testGroup: String?,
    val hasTcString: Boolean,
    val accountId: Long,
    val trackingPermissions: TrackingPermissions?
)

data class MobsiProfile(
    val hashedAccountId: String,
    val genderShortForm: String,
    val age: Int?,
    val countryIso: String?,
    val zipCode: String?,
    val registeredSince: Long?
)

data class TrackingBrand(
    val name: String,
    val subBrand: String?,
    val fullName: String
)

data class TrackingDeviceInfo(
    val screenWidth: Int,
    val screenHeight: Int,
    val screenDensity: Int
)

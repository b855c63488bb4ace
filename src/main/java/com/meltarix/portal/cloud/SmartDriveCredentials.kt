package com.meltarix.portal.cloud

/** What the online storage needs to act for a mail account. */
data class SmartDriveCredentials(
    val uuid: String?,
    val androidAccount: android.accounts.Account?,
    val mobileContextEndpoint: String?,
)

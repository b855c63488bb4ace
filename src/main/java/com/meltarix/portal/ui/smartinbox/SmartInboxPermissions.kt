package com.meltarix.portal.ui.smartinbox

import androidx.annotation.StringRes

/** The smart-inbox permissions; the local version is that of the text the app shows for it. */
enum class PermissionType(private val localVersion: String) {
    SI_SMART_INBOX("1.2"),
    SI_MANUAL("1.0.3"),
    SI_TRACK_AND_TRACE("1.0.3"),
    SI_INTEREST_BASED_ADS("1.1.0");

    fun getLocalVersion(): String = localVersion
}

/** An account's choice on a permission; UNKNOWN until it has decided. */
enum class PermissionStatus(private val trackingValue: Int) {
    UNKNOWN(-1),
    VALID(1),
    OPT_OUT(0);

    /** The value that the tracking labels carry. */
    fun getValue(): Int = trackingValue

    companion object {
        @JvmStatic
        fun fromBoolean(activated: Boolean) = if (activated) VALID else OPT_OUT
    }
}

/** A permission's status with the version of the text it was given for ("1.0.3"). */
class PermissionData(val status: PermissionStatus, val type: PermissionType, val version: String = type.getLocalVersion()) {

    /** The version's digits as a number ("1.0.3" is 103); null when it has none. */
    fun getVersionInt(): Int? = version.filter { it.isDigit() }.toIntOrNull()
}

data class PermissionError(@StringRes val messageRes: Int, val isDismissable: Boolean = false, val isRetryable: Boolean = false)

/** The four permissions as the settings show them. */
data class SmartInboxSettingsData(
    val smartInbox: PermissionStatus,
    val optimizeQuality: PermissionStatus,
    val packageTracking: PermissionStatus,
    val smartAds: PermissionStatus,
) {
    companion object {
        /** The last entry of each type counts; a missing type is UNKNOWN. */
        fun fromPermissionsList(list: List<PermissionData>): SmartInboxSettingsData {
            fun status(type: PermissionType) = list.lastOrNull { it.type == type }?.status ?: PermissionStatus.UNKNOWN
            return SmartInboxSettingsData(
                status(PermissionType.SI_SMART_INBOX), status(PermissionType.SI_MANUAL),
                status(PermissionType.SI_TRACK_AND_TRACE), status(PermissionType.SI_INTEREST_BASED_ADS),
            )
        }
    }
}

/** The current versions of the permission texts, as numbers ([PermissionData.getVersionInt]). */
class SmartInboxSettingsHelper(val brand: Int) {
    companion object {
        const val SI_PERMISSION_VERSION_INT = 12
        const val SI_MANUAL_PERMISSION_VERSION_INT = 103
        const val SI_TRACK_AND_TRACE_VERSION_INT = 103
        const val SI_INTEREST_BASED_ADS = 110
    }
}

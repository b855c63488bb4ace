package com.meltarix.portal.smartinbox

import android.content.Context

/** The smart-inbox header shown in the mail view. */
enum class SmartHeaderType {
    NEWSLETTER,
    TNT,
    SOCIAL_MEDIA,
    NONE
}

/** Counts, across starts, how often the smart-inbox headers and services were shown. */
class SmartInboxViewCounter(context: Context) {
    private val preferences = context.getSharedPreferences("smart_inbox_view_counter", Context.MODE_PRIVATE)

    fun increment(type: SmartHeaderType) = increment("header.$type")

    fun incrementTrackAndTraceSmartServiceShown() = increment("tnt.smart.service.shown")

    private fun increment(key: String) {
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
    }
}

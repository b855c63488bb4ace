/*
 * Counts views in private shared preferences with one integer per key: "header." followed by the
 * enum constant's name, or one fixed key.
 */
package com.meltarix.portal.smartinbox

import android.content.Context

enum class SmartHeaderType {
    NEWSLETTER,
    TNT,
    SOCIAL_MEDIA,
    NONE
}

class SmartInboxViewCounter(context: Context) {
    private val preferences = context.getSharedPreferences("smart_inbox_view_counter", Context.MODE_PRIVATE)

    fun increment(type: SmartHeaderType) = increment("header.$type")

    fun incrementTrackAndTraceSmartServiceShown() = increment("tnt.smart.service.shown")

    private fun increment(key: String) {
        // A missing key reads as 0, so the first call stores 1; apply writes to disk in the
        // background.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply()
    }
}

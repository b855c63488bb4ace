/*
 * Writes the crash tracker type and server URL together in one edit of the app settings file. With
 * SharedPreferences.Editor.putString, a null value removes that key.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** Which crash tracker the module reports to, and where. */
class CrashTrackingConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    fun setCrashTracker(type: String?, serverUrl: String?) = preferences.edit {
        putString(KEY_TYPE, type)
        putString(KEY_SERVER_URL, serverUrl)
    }

    private companion object {
        const val KEY_TYPE = "crash_tracker_type"
        const val KEY_SERVER_URL = "crash_tracker_server_url"
    }
}

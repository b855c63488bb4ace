package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/**
 * Whether usage is monitored (switched by the remote app settings), and the base URL of the
 * monitoring endpoint, a setting that the tests and the start command point at the stand-in.
 */
class MonitoringConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    val isMonitoringEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)

    fun enableMonitoring(enabled: Boolean) = preferences.edit { putBoolean(KEY_ENABLED, enabled) }

    var serverUrl: String?
        get() = preferences.getString(KEY_SERVER_URL, null)
        set(value) = preferences.edit(commit = true) { putString(KEY_SERVER_URL, value) }

    private companion object {
        const val KEY_ENABLED = "monitoring_enabled"
        const val KEY_SERVER_URL = "monitoring_server_url"
    }
}

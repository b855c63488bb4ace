package com.meltarix.portal.android.onlinestorage.mediabackup

import android.content.Context
import androidx.core.content.edit

/** Whether the user turned the automatic backup of photos and videos on, and whether it is paused. */
class AutoUploadStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var isAutoUploadEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) = preferences.edit { putBoolean(KEY_ENABLED, value) }

    /** Paused, for example, while the permission to read the media is missing. */
    var isAutoUploadPaused: Boolean
        get() = preferences.getBoolean(KEY_PAUSED, false)
        set(value) = preferences.edit { putBoolean(KEY_PAUSED, value) }

    fun reset() = preferences.edit { clear() }

    private companion object {
        const val PREFERENCES_NAME = "cloud_auto_upload"
        const val KEY_ENABLED = "enabled"
        const val KEY_PAUSED = "paused"
    }
}

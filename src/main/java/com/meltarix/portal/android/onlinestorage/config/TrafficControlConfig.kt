package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** The longest waits, in milliseconds, before calls to a busy server are tried again. */
class TrafficControlConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    fun setMaximumHardBackoffTime(millis: Long) = preferences.edit { putLong(KEY_HARD, millis) }

    fun setMaximumSoftBackoffTime(millis: Long) = preferences.edit { putLong(KEY_SOFT, millis) }

    private companion object {
        const val KEY_HARD = "max_hard_backoff"
        const val KEY_SOFT = "max_soft_backoff"
    }
}

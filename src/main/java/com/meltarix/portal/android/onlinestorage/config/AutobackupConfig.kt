package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** The remote switches of the automatic backup: off for everyone (hard), or not offered any more (soft). */
class AutobackupConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    val isAutoBackupHardKillOn: Boolean
        get() = preferences.getBoolean(KEY_HARD_KILL, false)

    fun setAutoBackupHardKillOn(on: Boolean) = preferences.edit { putBoolean(KEY_HARD_KILL, on) }

    val isAutoBackupSoftKillOn: Boolean
        get() = preferences.getBoolean(KEY_SOFT_KILL, false)

    fun setAutoBackupSoftKillOn(on: Boolean) = preferences.edit { putBoolean(KEY_SOFT_KILL, on) }

    private companion object {
        const val KEY_HARD_KILL = "autobackup_hard_kill"
        const val KEY_SOFT_KILL = "autobackup_soft_kill"
    }
}

/*
 * Holds the advertising switch and the count of times the advertising was shown, in a private
 * preferences file.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.advertising

import android.content.Context
import androidx.core.content.edit

/** Whether the module may advertise the automatic backup, and how often it did. */
class AutoBackupAdvertisingPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("cloud_auto_backup_advertising", Context.MODE_PRIVATE)

    /**
     * Reads true until something stores false.
     */
    var isAdvertisingEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, true)
        set(value) = preferences.edit { putBoolean(KEY_ENABLED, value) }

    /**
     * Has no setter here, and reads 0 until a value is stored.
     */
    val shownCount: Int
        get() = preferences.getInt(KEY_SHOWN_COUNT, 0)

    /**
     * Clears both keys, so the switch reads true again and the count reads 0.
     */
    fun reset() = preferences.edit { clear() }

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_SHOWN_COUNT = "shown_count"
    }
}

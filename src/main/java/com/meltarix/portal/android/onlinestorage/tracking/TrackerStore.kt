/*
 * Keeps one flag in private shared preferences that survives restarts: whether the first automatic
 * backup was tracked.
 */
package com.meltarix.portal.android.onlinestorage.tracking

import android.content.Context
import androidx.core.content.edit

/** Which once-only pixels were sent. */
class TrackerStore(context: Context) {
    private val preferences = context.getSharedPreferences("cloud_tracker", Context.MODE_PRIVATE)

    /**
     * Reads false until first set; a write goes out through apply, not commit.
     */
    var isInitialAutoBackupTracked: Boolean
        get() = preferences.getBoolean(KEY_INITIAL_AUTO_BACKUP, false)
        set(value) = preferences.edit { putBoolean(KEY_INITIAL_AUTO_BACKUP, value) }

    private companion object {
        const val KEY_INITIAL_AUTO_BACKUP = "initial_auto_backup"
    }
}

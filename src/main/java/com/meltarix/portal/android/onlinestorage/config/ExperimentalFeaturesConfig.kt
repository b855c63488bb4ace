/*
 * Keeps two flags in the shared app settings file. The timeline flag can be read here and is false
 * when it was never written. The explorer flag is only written here.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** The features that are tried out: the experimental timeline and the newer explorer. */
class ExperimentalFeaturesConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    val isExperimentalTimelineEnabled: Boolean
        get() = preferences.getBoolean(KEY_TIMELINE, false)

    fun setExperimentalTimelineEnabled(enabled: Boolean) = preferences.edit { putBoolean(KEY_TIMELINE, enabled) }

    fun setMVVMExplorerEnabled(enabled: Boolean) = preferences.edit { putBoolean(KEY_MVVM_EXPLORER, enabled) }

    private companion object {
        const val KEY_TIMELINE = "experimental_timeline"
        const val KEY_MVVM_EXPLORER = "experimental_mvvm_explorer"
    }
}

package com.meltarix.portal.android.onlinestorage.developer

import android.content.Context
import androidx.core.content.edit

/** The developer's choices for the remote app settings: fetch the drafts, or apply nothing until a time. */
class DeveloperPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("cloud_developer", Context.MODE_PRIVATE)

    var cocosDraft: Boolean
        get() = preferences.getBoolean(KEY_DRAFT, false)
        set(value) = preferences.edit { putBoolean(KEY_DRAFT, value) }

    /** Until this time (milliseconds), received app settings are not applied. */
    var cocosConfigSuspendUntil: Long
        get() = preferences.getLong(KEY_SUSPEND_UNTIL, 0)
        set(value) = preferences.edit { putLong(KEY_SUSPEND_UNTIL, value) }

    private companion object {
        const val KEY_DRAFT = "cocos_draft"
        const val KEY_SUSPEND_UNTIL = "cocos_suspend_until"
    }
}

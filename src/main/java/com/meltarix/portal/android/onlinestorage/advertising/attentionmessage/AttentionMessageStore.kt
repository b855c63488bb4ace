package com.meltarix.portal.android.onlinestorage.advertising.attentionmessage

import android.content.Context
import androidx.core.content.edit

/** The attention messages that the remote app settings enable, and those the user has seen. */
class AttentionMessageStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var enabledMessageIds: List<Int>
        get() = preferences.getString(KEY_ENABLED, "")!!.split(',').mapNotNull { it.toIntOrNull() }
        set(value) = preferences.edit { putString(KEY_ENABLED, value.joinToString(",")) }

    /** Forgets which messages were seen, so that they show again. */
    fun reset() = preferences.edit { remove(KEY_SEEN) }

    private companion object {
        const val PREFERENCES_NAME = "cloud_attention_messages"
        const val KEY_ENABLED = "enabled_ids"
        const val KEY_SEEN = "seen_ids"
    }
}

/*
 * Keeps the current attention message's type name and expiry in a private preferences file,
 * together with a debug flag for the news badge. One listener can be registered. It is told to
 * dismiss the message when the debug mode is switched off.
 */
package com.meltarix.portal.modules

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

/**
 * Receives the request to dismiss the shown attention message.
 */
interface AttentionMessageSharedPreferencesListener {
    fun onAttentionMessageDismissRequired()
}

class AttentionMessageSharedPreferences(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("attention_message", Context.MODE_PRIVATE)
    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null removes it.
     */
    private var listener: AttentionMessageSharedPreferencesListener? = null

    fun setListener(listener: AttentionMessageSharedPreferencesListener?) {
        this.listener = listener
    }

    /**
     * The type is stored by enum name. A stored name that matches no constant gives null, the same
     * as nothing stored.
     */
    val currentAttentionMessageType: AttentionMessage.Type?
        get() = preferences.getString(KEY_TYPE, null)?.let { name ->
            AttentionMessage.Type.values().firstOrNull { it.name == name }
        }

    /**
     * This is 0 when no message is stored.
     */
    val currentAttentionMessageExpiration: Long
        get() = preferences.getLong(KEY_EXPIRATION, 0L)

    fun saveAttentionMessage(message: AttentionMessage) {
        // Type and expiry are written in one apply, so they are saved together.
        preferences.edit().putString(KEY_TYPE, message.type.name).putLong(KEY_EXPIRATION, message.expirationDate).apply()
    }

    fun clearAttentionMessage() {
        // Both keys are removed together, so the type reads as null and the expiry as 0
        // afterwards.
        preferences.edit().remove(KEY_TYPE).remove(KEY_EXPIRATION).apply()
    }

    val debugNewsBadgeMode: Boolean
        get() = preferences.getBoolean(KEY_DEBUG_BADGE, false)

    fun activateDebugNewsBadgeMode(active: Boolean) {
        preferences.edit().putBoolean(KEY_DEBUG_BADGE, active).apply()
        // Only switching the mode off notifies the listener. Switching it on stores the flag
        // silently.
        if (!active) listener?.onAttentionMessageDismissRequired()
    }

    private companion object {
        const val KEY_TYPE = "type"
        const val KEY_EXPIRATION = "expiration"
        const val KEY_DEBUG_BADGE = "debug_news_badge"
    }
}

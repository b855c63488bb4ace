/*
 * Stores the push token in a private shared preferences file got through the application
 * component.
 */
package com.meltarix.portal.push

import android.content.Context
import com.meltarix.portal.injection.ComponentProvider

class FirebasePushPreferences {
    private val store = ComponentProvider.getApplicationComponent().application
        .getSharedPreferences("firebase_push", Context.MODE_PRIVATE)

    fun storePushToken(token: String) {
        // apply() writes in the background, but getPushToken sees the new value at once.
        store.edit().putString(KEY_TOKEN, token).apply()
    }

    fun getPushToken(): String? = store.getString(KEY_TOKEN, null)

    private companion object {
        const val KEY_TOKEN = "push_token"
    }
}

package com.meltarix.portal.android.onlinestorage.monitoring

import android.content.Context
import androidx.core.content.edit
import java.util.UUID

/** This installation of the app, by an id that is drawn on first use and kept. */
class Installation(context: Context) {
    private val preferences = context.getSharedPreferences("cloud_installation", Context.MODE_PRIVATE)

    @Synchronized
    fun getId(): String = preferences.getString(KEY_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit { putString(KEY_ID, it) } }

    private companion object {
        const val KEY_ID = "id"
    }
}

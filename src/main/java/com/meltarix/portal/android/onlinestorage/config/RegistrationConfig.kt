/*
 * Writes the registration URL into the shared app settings file; with putString, a null URL
 * removes the stored one.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** Where new users register. */
class RegistrationConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    fun setRegistrationUrl(url: String?) = preferences.edit { putString(KEY_URL, url) }

    private companion object {
        const val KEY_URL = "registration_url"
    }
}

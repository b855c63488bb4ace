/*
 * Keeps the configuration and tracking URLs in a private SharedPreferences file named
 * remote_endpoints. Both getters return null until setUrls has stored a value.
 */
package com.meltarix.portal.cocosconfig

import android.content.Context
import androidx.core.content.edit

object RemoteEndpoints {
    private const val PREFERENCES_NAME = "remote_endpoints"
    private const val CONFIGURATION_URL = "configuration.url"
    private const val TRACKING_URL = "tracking.url"

    @JvmStatic
    fun getConfigurationUrl(context: Context): String? = preferences(context).getString(CONFIGURATION_URL, null)

    @JvmStatic
    fun getTrackingUrl(context: Context): String? = preferences(context).getString(TRACKING_URL, null)

    @JvmStatic
    fun setUrls(context: Context, configurationUrl: String?, trackingUrl: String?) {
        // commit = true writes synchronously before setUrls returns. Passing null for either URL
        // removes that key, so its getter returns null again.
        preferences(context).edit(commit = true) {
            putString(CONFIGURATION_URL, configurationUrl)
            putString(TRACKING_URL, trackingUrl)
        }
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}

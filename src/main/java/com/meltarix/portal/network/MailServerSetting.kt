/*
 * Keeps the mail server base URL in private shared preferences; getBaseUrl returns null until
 * setBaseUrl has run, and apply writes to disk asynchronously.
 */
package com.meltarix.portal.network

import android.content.Context

object MailServerSetting {
    private const val PREFERENCES = "mail_server"
    private const val KEY_BASE_URL = "base_url"

    @JvmStatic
    fun getBaseUrl(context: Context): String? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)

    @JvmStatic
    fun setBaseUrl(context: Context, baseUrl: String) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, baseUrl).apply()
    }
}

/*
 * Relies on the deprecated active network info; having no active network counts as offline, like a
 * disconnected one.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online. */
class NetworkUtils(private val context: Context) {
    @Suppress("DEPRECATION")
    fun hasActiveNetworkConnection(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

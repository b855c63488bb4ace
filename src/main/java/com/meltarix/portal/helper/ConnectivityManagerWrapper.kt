/*
 * Reports whether the active network is connected, reading the system connectivity service again
 * on every access; the class is open so the property can be overridden.
 */
package com.meltarix.portal.helper

import android.content.Context
import android.net.ConnectivityManager

open class ConnectivityManagerWrapper(private val context: Context) {
    @Suppress("DEPRECATION")
    open val isConnectedToInternet: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}

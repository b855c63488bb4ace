/*
 * Stand-in for the maker's operation-queue library (not served): its connectivity check.
 */
package com.meltarix.portal.android.mail.operationqueue.helper

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityManagerWrapper(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

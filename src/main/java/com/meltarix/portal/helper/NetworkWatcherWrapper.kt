/*
 * Turns the system's connectivity-change broadcasts into online and offline callbacks.
 * NetworkWatcherWrapper registers one receiver with its context on subscribe and unregisters it on
 * unsubscribe. On each broadcast the receiver asks ConnectivityManagerWrapper for the current
 * state instead of reading the intent's contents.
 */
package com.meltarix.portal.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Tells its callback when the device goes online or offline (not the state at registration). */
class ConnectivityBroadcastReceiver(
    private val callback: NetworkStateChangedCallback,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
) : BroadcastReceiver() {

    interface NetworkStateChangedCallback {
        fun onNetworkEnabled()
        fun onNetworkDisabled()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // isInitialStickyBroadcast is true for the cached broadcast that Android replays as soon
        // as the receiver is registered; returning here keeps that replay from being reported as a
        // change.
        if (isInitialStickyBroadcast) return
        if (connectivityManagerWrapper.isConnectedToInternet) callback.onNetworkEnabled() else callback.onNetworkDisabled()
    }
}

/** Watches the network for one callback at a time. */
class NetworkWatcherWrapper(private val context: Context) {
    private var receiver: ConnectivityBroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun subscribeToNetworkChanges(callback: ConnectivityBroadcastReceiver.NetworkStateChangedCallback) {
        // A second subscribe while a receiver is registered is ignored, even with a different
        // callback, so the first callback stays in place.
        if (receiver != null) return
        receiver = ConnectivityBroadcastReceiver(callback, ConnectivityManagerWrapper(context)).also {
            context.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    fun unsubscribeToNetworkChanges() {
        // Unsubscribing without a prior subscribe does nothing. Clearing the field lets a later
        // subscribe register a new receiver.
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}

package com.meltarix.portal.manager

import android.content.SharedPreferences
import dagger.Lazy

/** Settings of the consent layer: a debug switch lets it stay open without its timeouts. */
class PermissionPlayOutConfigBlock(private val preferences: Lazy<SharedPreferences>) {
    val isDebugTimeoutBypassActive: Boolean
        get() = preferences.get().getBoolean(DEBUG_TIMEOUT_BYPASS, false)

    private companion object {
        const val DEBUG_TIMEOUT_BYPASS = "debug_ppp_timeout_bypass"
    }
}

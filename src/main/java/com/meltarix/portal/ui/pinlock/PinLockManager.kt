/*
 * Wraps the host's lock screen, which is fetched again through the supplied function on every
 * call. Each member does nothing, or reports false, when there is no lock screen or no lock is
 * configured.
 */
package com.meltarix.portal.ui.pinlock

import android.app.Activity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi

class PinLockManager(private val lockScreen: () -> HostApi.LockScreen?) {

    val isLockingEnabled: Boolean
        get() = lockScreen()?.isLockConfigured == true

    fun setLocked() {
        lockScreen()?.takeIf { it.isLockConfigured }?.lockApp()
    }

    fun showPinLockIfNeeded(activity: Activity?) {
        val screen = lockScreen() ?: return
        if (activity != null && screen.isLockConfigured) screen.callLockScreen(activity)
    }
}

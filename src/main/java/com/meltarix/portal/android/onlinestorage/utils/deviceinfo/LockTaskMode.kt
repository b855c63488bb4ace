package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.app.ActivityManager
import android.content.Context

/** Whether the device is pinned to one app, in which other apps' content must not be taken in. */
object LockTaskMode {
    @JvmStatic
    fun isAppInLockTaskMode(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
}

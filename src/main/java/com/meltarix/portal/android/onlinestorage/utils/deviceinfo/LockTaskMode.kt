/*
 * Counts any lock task state other than none, pinned or locked, as lock task mode.
 */
package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.app.ActivityManager
import android.content.Context

object LockTaskMode {
    @JvmStatic
    fun isAppInLockTaskMode(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
}

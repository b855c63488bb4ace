/*
 * Decides once, at construction, that a device performs well unless the system flags low RAM.
 */
package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.app.ActivityManager
import android.content.Context

class DevicePerformanceIndicator(context: Context) {
    val isHighPerformingDevice: Boolean =
        !(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}

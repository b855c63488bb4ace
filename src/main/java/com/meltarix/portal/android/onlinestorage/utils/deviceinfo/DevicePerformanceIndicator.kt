package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.app.ActivityManager
import android.content.Context

/** Whether the device can afford more work for a smoother list (e.g. preloading more thumbnails). */
class DevicePerformanceIndicator(context: Context) {
    val isHighPerformingDevice: Boolean =
        !(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}

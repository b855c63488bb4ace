/*
 * Exposes the screen's pixel size as a width-height pair and its density in dpi, read from the
 * display metrics object captured at construction.
 */
package com.meltarix.portal.helper

import android.content.Context

class DeviceInfoHelper(context: Context) {
    private val displayMetrics = context.resources.displayMetrics

    val savedScreenSize: Pair<Int, Int>
        get() = Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)

    val savedScreenDensity: Int
        get() = displayMetrics.densityDpi
}

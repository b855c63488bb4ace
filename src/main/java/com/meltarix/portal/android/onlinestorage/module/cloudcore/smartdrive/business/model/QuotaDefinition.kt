/*
 * Storage quota in which the remaining amount never drops below zero and the usage percent is
 * rounded into 0–100, so 1 used of 3 gives 33.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import kotlin.math.roundToInt

class QuotaDefinition(val max: Long, val used: Long) {
    val remaining: Long
        get() = (max - used).coerceAtLeast(0)

    val roundedPercentage: Int
        get() = if (max <= 0) 0 else (used * 100.0 / max).roundToInt().coerceIn(0, 100)
}

package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

import kotlin.math.roundToInt

/** The storage that an account may use and what is left of it, in bytes. */
class QuotaDefinition(val max: Long, val used: Long) {
    val remaining: Long
        get() = (max - used).coerceAtLeast(0)

    val roundedPercentage: Int
        get() = if (max <= 0) 0 else (used * 100.0 / max).roundToInt().coerceIn(0, 100)
}

/*
 * Formats byte counts in binary steps of 1024 from B up to TB, with one decimal or rounded to
 * whole units.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.file

import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

object FileSizeFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    @JvmStatic
    fun formatSize(size: Long) = formatSize(size, false)

    @JvmStatic
    fun formatSize(size: Long, roundToWholeUnits: Boolean): String {
        // Anything below 1024, including zero and negatives, prints as whole bytes, so 0 gives "0
        // B".
        if (size < 1024) return "$size B"
        // The unit index is the whole part of log base 1024 of size, capped at TB: 1536 gives
        // 1.06, which yields index 1 and "1.5 KB".
        val group = (log10(size.toDouble()) / log10(1024.0)).toInt().coerceAtMost(units.size - 1)
        val value = size / 1024.0.pow(group)
        return String.format(Locale.getDefault(), if (roundToWholeUnits) "%.0f %s" else "%.1f %s", value, units[group])
    }
}

/*
 * Picks a storage bar color from percent used: 95 and up is full, 80 to 94 is almost full, and
 * anything lower is okay. For example, 80 gives almost full and 79 gives okay.
 */
package com.meltarix.portal.android.onlinestorage.utils.drawing

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.module.R

object StorageIndicatorColorProvider {
    @JvmStatic
    @ColorInt
    fun provideStorageUsageColor(context: Context, percent: Int): Int = ContextCompat.getColor(
        context,
        when {
            percent >= 95 -> R.color.cloud_storage_full
            percent >= 80 -> R.color.cloud_storage_almost_full
            else -> R.color.cloud_storage_ok
        },
    )
}

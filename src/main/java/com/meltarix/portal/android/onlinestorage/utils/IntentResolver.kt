/*
 * Collects the URIs an intent carries from the first source present: clip data, then the data URI,
 * then the stream extras, as a list or as a single value.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Intent
import android.net.Uri

object IntentResolver {
    @JvmStatic
    fun getUris(intent: Intent): List<Uri> {
        val clipData = intent.clipData
        return when {
            // Clip items without a URI, such as text-only items, are dropped.
            clipData != null -> (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
            intent.data != null -> listOf(intent.data!!)
            else -> @Suppress("DEPRECATION") (
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    ?: listOfNotNull(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                )
        }
    }
}

/*
 * Formats an expiration time in milliseconds as a medium-length date in the context's locale
 * format.
 */
package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import java.util.Date

class ShareLabelsProvider(private val context: Context) {
    fun getShareExpirationDateText(expirationMillis: Long): String =
        android.text.format.DateFormat.getMediumDateFormat(context).format(Date(expirationMillis))
}

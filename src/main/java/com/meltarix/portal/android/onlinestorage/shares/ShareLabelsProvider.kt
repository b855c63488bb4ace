package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import java.util.Date

/** The texts that describe a share link. */
class ShareLabelsProvider(private val context: Context) {
    /** The day a link runs out, as the device formats dates. */
    fun getShareExpirationDateText(expirationMillis: Long): String =
        android.text.format.DateFormat.getMediumDateFormat(context).format(Date(expirationMillis))
}

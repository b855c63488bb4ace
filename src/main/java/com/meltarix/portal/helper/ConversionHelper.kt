/*
 * Holds the device's date and time formats, which follow the user's locale and settings and are
 * fetched once when the helper is constructed.
 */
package com.meltarix.portal.helper

import android.content.Context
import java.text.DateFormat

class ConversionHelper(context: Context) {
    val dateFormat: DateFormat = android.text.format.DateFormat.getDateFormat(context)
    val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(context)
}

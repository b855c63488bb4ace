/*
 * Creates toasts from a string resource or a string without showing them, so the caller still
 * calls show.
 */
package com.meltarix.portal.android.onlinestorage.utils.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object StyledToast {
    @JvmStatic
    fun make(context: Context, @StringRes text: Int, duration: Int): Toast = Toast.makeText(context, text, duration)

    @JvmStatic
    fun make(context: Context, text: String, duration: Int): Toast = Toast.makeText(context, text, duration)
}

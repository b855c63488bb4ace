/*
 * Stores one flag in private preferences: whether attachments show in the mail list. It reads true
 * until it is set, and setting it writes asynchronously through apply.
 */
package com.meltarix.portal.android.mail.compose.ui.dialog

import android.content.Context

class AttachmentsPreviewMailListPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("attachments_preview", Context.MODE_PRIVATE)

    var showAttachmentsInMailList: Boolean
        get() = preferences.getBoolean(KEY, true)
        set(value) = preferences.edit().putBoolean(KEY, value).apply()

    private companion object {
        const val KEY = "show_in_mail_list"
    }
}

package com.meltarix.portal.ui.utils

import android.content.Context
import android.text.format.DateUtils
import com.meltarix.portal.mail.maillist.R

class MailTimeFormatter(private val context: Context) {
    fun getLastSyncText(lastSynced: Long): String =
        if (lastSynced <= 0L) "" else context.getString(R.string.last_sync, DateUtils.getRelativeTimeSpanString(lastSynced))
}

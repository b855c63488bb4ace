package com.meltarix.portal.notifications.message

import android.content.Context

/** Builds the notifications for new mails; handed to the push service. */
class MessageNotificationBuilder(private val context: Context)

package com.meltarix.portal.notifications.message

import android.content.Context

class MessageNotificationBuilder(private val context: Context)

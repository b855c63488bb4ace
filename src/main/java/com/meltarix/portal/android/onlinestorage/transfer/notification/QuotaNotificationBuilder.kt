package com.meltarix.portal.android.onlinestorage.transfer.notification

/** The notification that the storage is full; the module shows none yet. */
class QuotaNotificationBuilder

package com.meltarix.portal.android.onlinestorage.mediabackup.notification

/** The notifications of the automatic backup; the module shows none yet. */
class BackupNotificationManager

package com.meltarix.portal.android.onlinestorage.mediabackup.mediaobserver

/** Watches the media store for new photos while the automatic backup is on; nothing starts it yet. */
class MediaObservingServiceController

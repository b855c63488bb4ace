package com.meltarix.portal.android.onlinestorage.mediabackup.mediaobserver

import android.content.Context
import android.database.ContentObserver
import android.provider.MediaStore
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaUploader
import java.util.concurrent.Executors

/** Watches the media store while the automatic backup is on: a backup runs when it starts and at each change of the photos or videos. */
class MediaObservingServiceController(private val context: Context) {
    private val executor = Executors.newSingleThreadExecutor()
    private var observing = false

    private val observer = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) = backUp()
    }

    @Synchronized
    fun start() {
        if (observing) return
        observing = true
        listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .forEach { context.contentResolver.registerContentObserver(it, true, observer) }
        backUp()
    }

    @Synchronized
    fun stop() {
        if (!observing) return
        observing = false
        context.contentResolver.unregisterContentObserver(observer)
    }

    private fun backUp() = executor.execute { MediaUploader().startMediaBackup(context) }
}

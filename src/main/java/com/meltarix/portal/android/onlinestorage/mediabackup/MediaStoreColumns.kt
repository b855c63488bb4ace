package com.meltarix.portal.android.onlinestorage.mediabackup

import android.os.Build
import android.provider.MediaStore

/** Media store columns whose name depends on the Android version. */
object MediaStoreColumns {
    const val DATE_TAKEN = MediaStore.Images.ImageColumns.DATE_TAKEN

    /** The folder of a media file: its relative path from Android 10 on, its absolute file path before. */
    @JvmField
    val RELATIVE_OR_ABSOLUTE_PATH: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA
}

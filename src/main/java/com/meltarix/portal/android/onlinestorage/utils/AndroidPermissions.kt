package com.meltarix.portal.android.onlinestorage.utils

import android.Manifest
import android.os.Build

/** The storage permissions that downloads and uploads need on this Android version. */
class AndroidPermissions {
    companion object {
        val writePermission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE

        val readPermissions: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

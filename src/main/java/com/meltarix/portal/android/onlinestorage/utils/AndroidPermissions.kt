package com.meltarix.portal.android.onlinestorage.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import androidx.core.app.ActivityCompat

/** The storage permissions that downloads and uploads need on this Android version. */
class AndroidPermissions {
    /** Whether the app may read the device's photos and videos. */
    fun isReadPermissionGranted(): Boolean = readPermissions.all {
        ContextCompat.checkSelfPermission(ComponentProvider.getApplicationComponent().context, it) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /** Opens the system settings of this app, where the user can grant what was refused. */
        @JvmStatic
        fun openAppSettings(context: Context) = context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )

        /** Whether Android would explain any of [permissions] before asking for it again. */
        @JvmStatic
        fun shouldShowRequestPermissionRationaleForAny(activity: Activity, vararg permissions: String): Boolean =
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

        val writePermission: String = Manifest.permission.WRITE_EXTERNAL_STORAGE

        val readPermissions: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }
}

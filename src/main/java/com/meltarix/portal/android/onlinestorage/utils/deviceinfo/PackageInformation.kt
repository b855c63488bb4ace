/*
 * Looks up the app's own package info on every read, and a failed lookup becomes null.
 */
package com.meltarix.portal.android.onlinestorage.utils.deviceinfo

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

/** The app's installed package: its version code and install dates. */
class PackageInformation(private val context: Context) {
    val packageInfo: PackageInfo?
        get() = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    /**
     * The long version code is narrowed to Int, and missing info gives 0.
     */
    val versionCode: Int
        get() = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toInt() } ?: 0
}

/*
 * Wraps the app's version name, read from the package manager for this app's own package; a
 * missing name becomes an empty string.
 */
package com.meltarix.portal.helper

import android.content.Context

class UiPackageInfo(val versionName: String) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context): UiPackageInfo =
            UiPackageInfo(context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty())
    }
}

package com.meltarix.portal.helper

import android.content.Context

/** The installed app's version name ("" when the package gives none). */
class UiPackageInfo(val versionName: String) {
    companion object {
        @JvmStatic
        fun fromContext(context: Context): UiPackageInfo =
            UiPackageInfo(context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty())
    }
}

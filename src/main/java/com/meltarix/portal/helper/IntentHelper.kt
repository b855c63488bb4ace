/*
 * Opens a URI with a plain view intent. A null activity makes the call do nothing, and a device
 * with no app to handle the URI gets a logged warning instead of a crash.
 */
package com.meltarix.portal.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import timber.log.Timber

object IntentHelper {
    @JvmStatic
    fun openInCustomTabs(activity: Activity?, uri: Uri) {
        try {
            activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No browser")
        }
    }
}

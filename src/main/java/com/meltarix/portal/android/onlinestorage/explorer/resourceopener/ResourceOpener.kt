/*
 * Acts on an OpenResourceState. Failures go to ExceptionHelper. A downloaded file is exposed
 * through a FileProvider content URI, with read permission granted on the intent. In target-file
 * mode that intent becomes the activity's result and the activity finishes; otherwise it is
 * started as a view action.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

class ResourceOpener(private val exceptionHelper: ExceptionHelper, private val cloudSnackbar: CloudSnackbar) {

    @Suppress("UNUSED_PARAMETER")
    fun handle(
        state: OpenResourceState,
        activity: Activity,
        thumbSizePx: Int,
        source: MediaBrowserActivity.MediaLaunchSource,
        fragmentManager: FragmentManager,
        view: View,
    ) {
        when (state) {
            is OpenResourceState.Failed -> exceptionHelper.handleException(activity, view, state.error, fragmentManager)
            is OpenResourceState.Downloaded -> {
                // The authority is the package name plus ".fileprovider". It must match a
                // FileProvider configured for the app, or getUriForFile throws.
                val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", state.file)
                // When the resource has no MIME type, the generic binary type is used so the
                // intent still carries a type.
                val mimeType = state.resource.mimeType ?: "application/octet-stream"
                val intent = Intent().setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                if (state.fileMode == FileMode.MODE_TARGET_FILE) {
                    // The caller receives the URI and read grant through the result intent. No
                    // viewer is started in this mode.
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                } else {
                    try {
                        activity.startActivity(intent.setAction(Intent.ACTION_VIEW))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this data and type, so a snackbar reports it
                        // instead of the exception escaping.
                        cloudSnackbar.show(view, R.string.cloud_dialog_error_unsupported_file_type)
                    }
                }
            }
        }
    }
}

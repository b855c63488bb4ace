/*
 * Logs a failed storage call and tells the user in a snackbar, with a message chosen by error
 * type.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import timber.log.Timber

class ExceptionHelper(private val cloudSnackbar: CloudSnackbar) {

    /**
     * The activity serves only the finishing check.
     */
    fun handleException(activity: Activity, view: View, throwable: Throwable?, fragmentManager: FragmentManager) {
        Timber.w(throwable, "Storage call failed")
        // A null throwable or one that is not a SmartDriveException gives a null type and falls to
        // the general message, e.g. an IOException shows the general error.
        val text = when ((throwable as? SmartDriveException)?.type) {
            ErrorType.NETWORK -> R.string.cloud_no_internet_connection
            ErrorType.GENERAL_DUPLICATE_FOLDER -> R.string.cloud_error_name_exists
            ErrorType.GENERAL_NAME_NOT_VALID -> R.string.cloud_name_not_valid
            ErrorType.QUOTA_EXCEEDED -> R.string.cloud_error_quota_exceeded
            else -> R.string.cloud_error_general
        }
        // The warning is always logged, but no snackbar is shown on a finishing activity.
        if (!activity.isFinishing) cloudSnackbar.show(view, text)
    }
}

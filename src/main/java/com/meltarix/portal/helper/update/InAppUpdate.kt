/*
 * Supports showing an in-app update to the user. It models whether an update is available and how
 * stale it is, maps staleness to an urgency color, and shows a snackbar when an update has
 * finished or has failed.
 */
package com.meltarix.portal.helper.update

import android.view.View
import androidx.annotation.ColorRes
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.ui.ColoredSnackbar
import com.meltarix.portal.mail.maillist.R

data class UpdateAvailabilityState(val isUpdateAvailable: Boolean, val staleness: Int)

enum class UpdateStatus {
    UNKNOWN,
    IN_PROGRESS,
    DOWNLOADED,
    FAILED,
    CANCELED,
}

object UpdateStalenessHelper {
    /**
     * A staleness of 7 or more selects the urgent color, so 7 gives update_urgent and 6 gives
     * success.
     */
    @ColorRes
    fun getColorForStaleness(staleness: Int): Int = if (staleness >= URGENT_DAYS) R.color.update_urgent else R.color.success

    private const val URGENT_DAYS = 7
}

class InAppUpdateSnackbarHelper {
    /**
     * The completion snackbar stays until dismissed, and its action button calls onRestart.
     */
    fun popupSnackbarForCompleteUpdate(view: View, onRestart: () -> Unit) {
        ColoredSnackbar.make(view, R.string.settings_in_app_update_success_title, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.settings_in_app_update_restart) { onRestart() }
            .show()
    }

    fun popupSnackbarForUpdateFailed(view: View) {
        ColoredSnackbar.make(view, R.string.settings_in_app_update_failed, Snackbar.LENGTH_LONG).show()
    }
}

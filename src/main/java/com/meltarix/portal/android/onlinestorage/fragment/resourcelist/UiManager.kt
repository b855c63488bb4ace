/*
 * Checks for an active network connection before an action. When there is none, it shows a
 * no-connection snackbar on the given view, and the Boolean result tells the caller whether to go
 * on.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

class UiManager(private val activity: Activity, private val view: View?, @Suppress("UNUSED_PARAMETER") fragmentManager: FragmentManager) {
    fun performConnectionStateCheckAndShowSnackbar(): Boolean {
        if (NetworkUtils(activity).hasActiveNetworkConnection()) return true
        // With a null view the method still returns false, only without the snackbar.
        view?.let { CloudSnackbar().show(it, R.string.cloud_no_internet_connection) }
        return false
    }
}

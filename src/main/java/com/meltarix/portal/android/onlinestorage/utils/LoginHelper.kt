/*
 * Sends the user to the app's launch screen when no storage account exists.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity

class LoginHelper(private val accountManager: OnlineStorageAccountManager) {

    /**
     * The intent is ignored. With at least one account, or without a launch intent, nothing
     * happens. Otherwise the launch runs for a result under the login request code, so the
     * activity receives the outcome.
     */
    fun startLoginActivityIfNoAccountAvailable(activity: Activity, @Suppress("UNUSED_PARAMETER") intent: Intent) {
        if (accountManager.listOfAccounts.isEmpty()) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
                activity.startActivityForResult(it, TargetOperationActivity.REQUESTCODE_LOGIN)
            }
        }
    }
}

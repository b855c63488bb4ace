package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity

/** Sends the user to the host's sign-in when there is no storage account. */
class LoginHelper(private val accountManager: OnlineStorageAccountManager) {

    /** Starts the host app, which asks for an account, for the login request code; [intent] is what is to be done after. */
    fun startLoginActivityIfNoAccountAvailable(activity: Activity, @Suppress("UNUSED_PARAMETER") intent: Intent) {
        if (accountManager.listOfAccounts.isEmpty()) {
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let {
                activity.startActivityForResult(it, TargetOperationActivity.REQUESTCODE_LOGIN)
            }
        }
    }
}

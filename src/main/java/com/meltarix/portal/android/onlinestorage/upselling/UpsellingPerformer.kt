/*
 * Decides whether upselling can be offered and opens the account info screen for it.
 */
package com.meltarix.portal.android.onlinestorage.upselling

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity
import android.content.Intent

class UpsellingPerformer(private val accountManager: OnlineStorageAccountManager) {

    /**
     * Does nothing with either argument.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setupIapLauncher(fragment: Fragment, fragmentManager: FragmentManager) = Unit

    /**
     * True only while an account is selected and its purchase user id is not null; the entry point
     * plays no part.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isIapAvailableForCurrentAccount(entryPoint: UpsellingEntryPoint): Boolean =
        accountManager.selectedAccount?.obfuscatedIapUserId != null

    /**
     * Ignores the entry point and always starts the account info screen from the given activity.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startUpsellFlow(entryPoint: UpsellingEntryPoint, activity: Activity) =
        activity.startActivity(Intent(activity, AccountInfoActivity::class.java))
}

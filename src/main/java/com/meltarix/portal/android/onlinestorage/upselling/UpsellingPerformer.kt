package com.meltarix.portal.android.onlinestorage.upselling

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.AccountInfoActivity
import android.content.Intent

/**
 * Offers more storage. Purchases need an in-app purchase user id of the account; the offer shows
 * the account's storage, where the purchase screen of the store takes over.
 */
class UpsellingPerformer(private val accountManager: OnlineStorageAccountManager) {

    @Suppress("UNUSED_PARAMETER")
    fun setupIapLauncher(fragment: Fragment, fragmentManager: FragmentManager) = Unit

    @Suppress("UNUSED_PARAMETER")
    fun isIapAvailableForCurrentAccount(entryPoint: UpsellingEntryPoint): Boolean =
        accountManager.selectedAccount?.obfuscatedIapUserId != null

    @Suppress("UNUSED_PARAMETER")
    fun startUpsellFlow(entryPoint: UpsellingEntryPoint, activity: Activity) =
        activity.startActivity(Intent(activity, AccountInfoActivity::class.java))
}

/*
 * Checks for a local copy of a resource and starts a download dialog. isAlreadyDownloaded looks up
 * the share file for the selected account and counts it as present only if it exists and is
 * exactly the resource's size. With no selected account it returns false. Downloads show
 * DownloadProgressDialogFragment in the activity's support manager, so the activity must be a
 * FragmentActivity.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.app.Activity
import android.content.ComponentName
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.DownloadProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

class FileHandler(private val accountManager: OnlineStorageAccountManager) {

    fun isAlreadyDownloaded(resource: Resource): Boolean = accountManager.selectedAccountId?.let { accountId ->
        FileUtils.getShareFile(accountId, resource).let { it.exists() && it.length() == resource.size }
    } ?: false

    fun downloadResourceWithFragment(activity: Activity, resource: Resource, fileMode: FileMode, componentName: ComponentName) =
        DownloadProgressDialogFragment.newInstance(resource, fileMode, componentName)
            .show((activity as FragmentActivity).supportFragmentManager, DownloadProgressDialogFragment.TAG)
}

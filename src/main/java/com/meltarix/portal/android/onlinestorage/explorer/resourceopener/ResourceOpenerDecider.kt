/*
 * Downloads a resource into the app cache on an IO thread and posts the result to openState on the
 * main thread as a one-shot Event, either Downloaded or Failed. Files from external shares are
 * fetched through the share network request using the share's pin. Other files are fetched through
 * the communicator of the account matching accountId. The cache path nests the share hash or
 * account id and then the resource id, so equal names from different sources end up in different
 * files.
 */
package com.meltarix.portal.android.onlinestorage.explorer.resourceopener

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextEditor
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.viewmodel.Event
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class ResourceOpenerDecider(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager,
    private val externalShareContextEditor: ExternalShareContextEditor,
    private val externalShareNetworkRequest: ExternalShareNetworkRequest,
) {
    /**
     * The mutable holder that only this class writes; observers see it through the read-only
     * openState.
     */
    private val state = MutableLiveData<Event<OpenResourceState>>()

    val openState: LiveData<Event<OpenResourceState>> = state

    @Suppress("UNUSED_PARAMETER")
    fun handleResource(
        resource: Resource,
        siblings: List<Resource>,
        accountId: AccountId?,
        parentResourceId: String?,
        fileMode: FileMode? = FileMode.MODE_OPEN,
        externalShare: ExternalShareContextWithPin? = null,
        isExternalShare: Boolean = false,
    ) {
        Single.fromCallable {
            if (isExternalShare) {
                // An explicitly passed share wins. Otherwise the stored share for this resource id
                // is used, and with neither the work fails with NOT_FOUND, which arrives as a
                // Failed state.
                val share = externalShare ?: externalShareContextEditor.getExternalShare(resource.resourceId)
                    ?: throw SmartDriveException(ErrorType.NOT_FOUND, "no share link for ${resource.resourceId}")
                // The download writes straight into the returned File, so the callable's result is
                // the finished local file.
                return@fromCallable File(context.cacheDir, "open/${share.externalShareContext.shareHash}/${resource.resourceId}/${safeFileName(resource.name)}").also {
                    externalShareNetworkRequest.download(share.externalShareContext.ownerId, share.externalShareContext.shareHash, resource.resourceId, share.pin, it)
                }
            }
            // The account is matched by equality with accountId. If none matches, the work throws
            // a GENERAL error and observers get Failed.
            val account = accountManager.listOfAccounts.firstOrNull { it.accountId == accountId }
                ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")
            File(context.cacheDir, "open/$accountId/${resource.resourceId}/${safeFileName(resource.name)}").also {
                account.smartDriveCommunicator.download(resource.resourceId, it)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { state.value = Event(OpenResourceState.Downloaded(resource, it, fileMode ?: FileMode.MODE_OPEN)) },
                { state.value = Event(OpenResourceState.Failed(resource, it)) },
            )
    }

    /**
     * Keeps only the part after the last slash or backslash, so the name stays one path component
     * under the resource's folder. For example, "a/b\c.txt" becomes "c.txt". An empty result, ".",
     * or ".." becomes "_".
     */
    private fun safeFileName(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base.isEmpty() || base == "." || base == "..") "_" else base
    }
}

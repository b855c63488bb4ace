package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import java.io.File

/** The copies of resources that the documents provider hands to other apps, kept per account in the cache. */
class FileUtilsWrapper(private val context: Context) {

    /** The local copy, when it has the resource's size and modification time (in seconds). */
    fun getFileOnDisk(accountId: AccountId, resource: Resource): File? = localFile(accountId, resource).takeIf {
        it.isFile && it.length() == resource.size && it.lastModified() / 1000 == resource.modificationMillis / 1000
    }

    fun createLocalTargetFile(accountId: AccountId, resource: Resource): File =
        localFile(accountId, resource).apply { parentFile?.mkdirs() }

    fun cleanupDocsProviderCache(accountId: AccountId) {
        accountFolder(accountId).deleteRecursively()
    }

    private fun accountFolder(accountId: AccountId) = File(File(context.cacheDir, "docsprovider"), accountId.toString())

    private fun localFile(accountId: AccountId, resource: Resource) =
        File(File(accountFolder(accountId), resource.resourceId), resource.name ?: resource.resourceId)
}

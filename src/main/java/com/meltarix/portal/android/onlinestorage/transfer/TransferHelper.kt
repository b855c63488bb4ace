package com.meltarix.portal.android.onlinestorage.transfer

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import java.io.File

/** Moves file content between the device and the storage server; the calls block. */
class TransferHelper(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
) {
    /** Uploads the content behind each URI into a folder of the account, under the content's own name. */
    fun upload(accountId: AccountId, targetFolderResourceId: String, uris: List<Uri>) {
        val account = accountManager.listOfAccounts.firstOrNull { it.accountId == accountId }
            ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")
        uris.forEach { uri ->
            val content = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw SmartDriveException(ErrorType.GENERAL, "cannot read $uri")
            val name = displayName(uri)
            val mimeType = context.contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            database.putResource(accountId.toString(), account.smartDriveCommunicator.upload(targetFolderResourceId, name, mimeType, content))
        }
    }

    /** Downloads the files of the selected account into the sync folder of the device's downloads; returns that folder. */
    fun download(resources: Collection<Resource>): File {
        val account = accountManager.selectedAccount ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")
        val folder = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            context.getString(R.string.cloud_sync_folder_name),
        )
        resources.filter { !it.isContainer }.forEach { account.smartDriveCommunicator.download(it.resourceId, File(folder, it.name!!)) }
        return folder
    }

    private fun displayName(uri: Uri): String = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment!!.substringAfterLast('/')
}

/*
 * Moves files between the device and storage. Uploads go into an account folder or into a folder
 * reached through an external share, and downloads go to a folder under the public Downloads
 * directory. Every upload reads its URI through read, which checks that the URI opens and works
 * out a name and MIME type; the bytes are streamed only when the request body is written. The
 * account upload and download block the caller. The share transfers run on the RxJava io scheduler
 * and only log their failures. Containers are filtered out of downloads, so folders are not
 * fetched.
 */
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
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareAlteredEventBus
import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import timber.log.Timber

class TransferHelper(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
    private val externalShareNetworkRequest: ExternalShareNetworkRequest,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
) {
    /**
     * An unknown account id fails before any URI is read. URIs are uploaded one at a time, and
     * each result is stored in the database under the account id's string. A failure midway
     * therefore leaves the earlier files uploaded and recorded.
     */
    fun upload(accountId: AccountId, targetFolderResourceId: String, uris: List<Uri>) {
        val account = accountManager.listOfAccounts.firstOrNull { it.accountId == accountId }
            ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account $accountId")
        uris.forEach { uri ->
            val (name, content) = read(uri)
            database.putResource(accountId.toString(), account.smartDriveCommunicator.upload(targetFolderResourceId, name, content))
        }
    }

    /**
     * Returns at once. The first error ends the remaining files and is only logged, and a resource
     * without a name also ends the batch.
     */
    fun startDownloadOfExternalResource(resources: Set<Resource>, share: ExternalShareContextWithPin) = inBackground {
        val folder = downloadFolder()
        resources.filter { !it.isContainer }.forEach {
            externalShareNetworkRequest.download(share.externalShareContext.ownerId, share.externalShareContext.shareHash, it.resourceId, share.pin, File(folder, File(it.name!!).name))
        }
    }

    /**
     * Uploads in order. The event is posted only after every upload returned, since a throw ends
     * the action before it.
     */
    fun startManualUploadIntoSharedFolder(sources: List<Source>, targetResourceId: String, share: ExternalShareContextWithPin) = inBackground {
        sources.forEach { source ->
            val (name, content) = read(source.uri)
            externalShareNetworkRequest.upload(share.externalShareContext.ownerId, share.externalShareContext.shareHash, targetResourceId, name, content, share.pin)
        }
        externalShareAlteredEventBus.post(ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.FILE_UPLOADED, targetResourceId))
    }

    /**
     * The error consumer turns any failure into a warning log, so the caller of the public methods
     * never sees it.
     */
    private fun inBackground(transfer: () -> Unit) {
        Completable.fromAction(transfer).subscribeOn(Schedulers.io()).subscribe({}) { Timber.w(it, "Transfer failed") }
    }

    /**
     * The subfolder of Downloads named by a string resource; it is not created here.
     */
    private fun downloadFolder() = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        context.getString(R.string.cloud_sync_folder_name),
    )

    /** The name and the content of [uri]; the content is streamed from the file as it is sent, not held in memory. */
    private fun read(uri: Uri): Pair<String, RequestBody> {
        // Opens and closes the stream once to fail early. A null stream becomes a
        // SmartDriveException, while an exception from opening propagates unchanged.
        context.contentResolver.openInputStream(uri)?.close() ?: throw SmartDriveException(ErrorType.GENERAL, "cannot read $uri")
        val name = displayName(uri)
        // The resolver's type wins. Otherwise the lowercased text after the last dot is looked up,
        // e.g. Photo.JPG gives jpg and image/jpeg.
        val mimeType = context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
        // contentLength is not overridden, so the body reports an unknown length of -1.
        val content = object : RequestBody() {
            override fun contentType() = mimeType?.toMediaTypeOrNull()

            override fun writeTo(sink: BufferedSink) {
                // The URI is reopened on every write, so a repeated write sends the content again
                // from the start; use closes the source, also on failure.
                context.contentResolver.openInputStream(uri)!!.source().use { sink.writeAll(it) }
            }
        }
        return name to content
    }

    /**
     * Works on the selected account, not an id. It returns the folder even when nothing was
     * downloaded, e.g. for a selection of folders only.
     */
    fun download(resources: Collection<Resource>): File {
        val account = accountManager.selectedAccount ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")
        val folder = downloadFolder()
        resources.filter { !it.isContainer }.forEach { account.smartDriveCommunicator.download(it.resourceId, File(folder, File(it.name!!).name)) }
        return folder
    }

    /**
     * Prefers the display name in the first cursor row. With no cursor, no row or a null value, it
     * falls back to the decoded last path segment after its last slash, e.g. a%2Fb.jpg decodes to
     * a/b.jpg and gives b.jpg.
     */
    private fun displayName(uri: Uri): String = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
        ?: uri.lastPathSegment!!.substringAfterLast('/')
}

package com.meltarix.portal.ui.attachment

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.commands.mail.rest.DownloadAttachmentRestCommand
import com.meltarix.portal.ui.attachment.preview.AttachmentStatusWrapper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException

/** The stored attachment row as the attachment commands take it. */
fun AttachmentEntity.toAttachment(accountId: Long) = Attachment().also {
    it.id = id
    it.attachmentId = id
    it.accountId = accountId
    it.mailId = mailId
    it.name = name
    it.contentType = contentType
    it.attachmentUri = attachmentUri
    it.attachmentLocalPathUri = localPathUri?.let(Uri::parse)
}

/** Attachment files for the preview: downloads to the cache, copies on the device and the hand-over to online storage. */
class AttachmentRepo(
    private val context: Context,
    private val preferences: Preferences,
    private val attachmentDao: AttachmentDao,
) {
    /** Emits a content URI of the downloaded attachment that the online storage reads while it uploads. */
    fun getSaveToCloudObservable(mailId: Long, attachmentUri: String, accountId: Long): Observable<String> = Observable.fromCallable {
        val row = attachmentDao.getAttachments(mailId).first { it.attachmentUri == attachmentUri }
        TokenizedAttachmentUriCreator(context).provideTokenizedUri(download(row.id, accountId)).toString()
    }.subscribeOn(Schedulers.io())

    fun getSaveAttachmentOnDeviceObservable(attachmentId: Long, accountId: Long): Observable<AttachmentStatusWrapper> = Observable.fromCallable {
        val downloaded = File(download(attachmentId, accountId).attachmentLocalPathUri.path!!)
        val target = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloaded.name)
        AttachmentStatusWrapper(downloaded.copyTo(target, overwrite = true).absolutePath)
    }.subscribeOn(Schedulers.io())

    fun getDownloadAttachmentToCacheFolderObservable(attachmentId: Long, accountId: Long): Observable<AttachmentStatusWrapper> =
        Observable.fromCallable { AttachmentStatusWrapper(download(attachmentId, accountId).attachmentLocalPathUri.path) }
            .subscribeOn(Schedulers.io())

    /** The mail server converts no other documents to PDF, so only PDFs themselves are previewed. */
    fun isPreviewSupported(extension: String): Boolean = extension.equals("pdf", ignoreCase = true)

    suspend fun downloadAttachmentPdfPreview(id: Long, accountId: Long): String? = withContext(Dispatchers.IO) {
        runCatching { download(id, accountId).attachmentLocalPathUri.path }.getOrNull()
    }

    private fun download(attachmentId: Long, accountId: Long): Attachment {
        val row = attachmentDao.getAttachment(attachmentId) ?: throw FileNotFoundException("No attachment $attachmentId")
        val account = preferences.getAccount(accountId) ?: throw FileNotFoundException("No account $accountId")
        return DownloadAttachmentRestCommand(account.uuid, row.toAttachment(accountId)).doCommand().value
            ?: throw FileNotFoundException("Attachment $attachmentId is not on the server")
    }
}

/** A content URI of the downloaded attachment file that other apps may read. */
class TokenizedAttachmentUriCreator(private val context: Context) {
    fun provideTokenizedUri(attachment: Attachment): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(attachment.attachmentLocalPathUri.path!!))
}

/*
 * Downloads attachment files and thumbnails for an account into the app's cache directory. Both
 * commands fetch through the shared download helper, stream the body to a file under a per-mail
 * folder, and return that file's URI. The full download also records the local path on the
 * Attachment and on its stored database row.
 */
package com.meltarix.portal.commands.mail.rest

import android.net.Uri
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.attachment.Attachment
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

class DownloadAttachmentRestCommand(private val accountUuid: String, private val attachment: Attachment) :
    Command<Optional<Attachment>> {
    override fun doCommand(): Optional<Attachment> {
        // An attachment without a server URI, or a 404 from the server, yields an empty result
        // rather than an error.
        val uri = attachment.attachmentUri ?: return Optional.empty()
        val body = download { communicatorOf(accountUuid).downloadAttachment(uri) } ?: return Optional.empty()
        // Keeps only the last path segment of the name, so "../../report.pdf" becomes
        // "report.pdf". A name of ".", ".." or nothing falls back to "attachment".
        val fileName = File(attachment.name).name.takeIf { it != "." && it != ".." }.orEmpty()
        val file = File(cacheFolder("attachments/${attachment.mailId}/${attachment.attachmentId}"), fileName.ifEmpty { "attachment" })
        body.use { it.byteStream().use { input -> file.outputStream().use { out -> input.copyTo(out) } } }
        attachment.attachmentLocalPathUri = Uri.fromFile(file)
        val attachmentDao = ComponentProvider.getApplicationComponent().attachmentDao
        // The row is updated only when the DAO still has this attachment's id; otherwise only the
        // in-memory object holds the path.
        attachmentDao.getAttachment(attachment.id)?.let { attachmentDao.update(it.copy(localPathUri = Uri.fromFile(file).toString())) }
        return Optional.ofNullable(attachment)
    }
}

class DownloadAttachmentThumbnailCommand(
    private val accountUuid: String,
    private val attachmentUri: String,
    private val mailId: Long,
    private val width: Int,
    private val height: Int,
) : Command<Optional<Uri>> {
    override fun doCommand(): Optional<Uri> {
        val body = download { communicatorOf(accountUuid).downloadThumbnail(attachmentUri, width, height) }
            ?: throw AttachmentTypeNotSupportedException(attachmentUri)
        // Names the file after the URI's last segment and the size, so ".../att/42" at 120×80
        // becomes 42-120x80.png.
        val file = File(cacheFolder("thumbnails/$mailId"), "${attachmentUri.substringAfterLast('/')}-${width}x$height.png")
        body.use { it.byteStream().use { input -> file.outputStream().use { out -> input.copyTo(out) } } }
        return Optional.ofNullable(Uri.fromFile(file))
    }
}

/** The server makes no thumbnail of this attachment's type. */
class AttachmentTypeNotSupportedException(attachmentUri: String) : Exception("No thumbnail of $attachmentUri")

private fun download(call: () -> Response<ResponseBody>): ResponseBody? {
    val response = try {
        call()
    } catch (e: RequestException) {
        throw QueueException("Download: no connection", false, e)
    }
    /**
     * A 404 maps to null, which each command turns into its own result. A connection failure stays
     * retryable, and any other non-2xx code is permanent.
     */
    if (response.code() == 404) return null
    if (!response.isSuccessful) throw QueueException("Download: refused (${response.code()})", true)
    return response.body()
}

private fun cacheFolder(path: String): File =
    File(ComponentProvider.getApplicationComponent().application.cacheDir, path).apply { mkdirs() }

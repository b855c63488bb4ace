/*
 * Carries out the draft sync's server calls through the account's mail communicator. Each call
 * looks up the communicator by the account's uuid. The calls that take a uid pass only its last
 * path segment. A non-success HTTP answer becomes an IllegalStateException. Saving and listing
 * work in the remote folder of the account's local folder of type 1.
 */
package com.meltarix.portal.modules

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.draftsync.ServerAttachment
import com.meltarix.portal.android.mail.draftsync.ServerDraft
import com.meltarix.portal.network.MailCommunicatorProvider
import retrofit2.Response

/** The draft sync's calls on the mail server: the account's Drafts folder; a mail's uid is its uri ("../../Mail/<id>"). */
class MailDraftSyncModuleAdapter(
    private val preferences: Preferences,
    private val folderDao: FolderDao,
    private val communicators: MailCommunicatorProvider,
) : DraftSyncModuleAdapter {

    /**
     * An unknown account id passes a null uuid to the provider.
     */
    private fun communicator(accountId: Long) = communicators.getMailCommunicator(preferences.getAccount(accountId)?.uuid)

    /**
     * When there is no folder of type 1, or no entity for its id, this throws
     * IllegalStateException("No Drafts folder") before any request is sent.
     */
    private fun draftsFolder(accountId: Long) =
        folderDao.getFolderId(accountId, 1)?.let { folderDao.getByIdNotSuspend(it) }?.remoteFolderUid ?: error("No Drafts folder")

    /**
     * check throws IllegalStateException with the HTTP code, for example "Refused: 500".
     */
    private fun <T> Response<T>.checked(): Response<T> = apply { check(isSuccessful) { "Refused: ${code()}" } }

    /**
     * A null uid saves a new mail. A uid of "../../Mail/42" overwrites mail "42". The returned uri
     * becomes the draft's uid, and an empty body throws.
     */
    override fun saveDraft(accountId: Long, uid: String?, mail: Map<String, Any?>): String =
        communicator(accountId).saveMail(draftsFolder(accountId), uid?.substringAfterLast('/'), mail).checked().body()!!.uri

    override fun deleteDraft(accountId: Long, uid: String) {
        val response = communicator(accountId).deleteMail(uid.substringAfterLast('/'))
        // A 404 is accepted as already deleted. Every other failing code throws.
        if (response.code() != 404) response.checked()
    }

    /**
     * Each server header becomes a ServerDraft, with its attachments mapped by name, content type
     * and uri.
     */
    override fun getServerDrafts(accountId: Long): List<ServerDraft> =
        communicator(accountId).getMailHeaders(draftsFolder(accountId), null, null, null).checked().body()!!.mail.map { header ->
            ServerDraft(
                header.uri, header.from, header.to, header.cc, header.subject, header.internalDate,
                header.attachments.map { ServerAttachment(it.name, it.contentType, it.uri) },
            )
        }

    override fun downloadBody(accountId: Long, uid: String): String =
        communicator(accountId).getFullHtmlBody(uid.substringAfterLast('/')).checked().body()!!.string()

    /**
     * The attachment uri is passed whole, not cut to its last segment.
     */
    override fun downloadAttachment(accountId: Long, uri: String): ByteArray =
        communicator(accountId).downloadAttachment(uri).checked().body()!!.bytes()
}

package com.meltarix.portal.android.mail.draftsync

/** An attachment of a draft on the server, downloaded from [uri]. */
class ServerAttachment(val name: String, val contentType: String, val uri: String)

/** A draft in the account's Drafts folder on the server. */
class ServerDraft(
    val uid: String, val from: String?, val to: String?, val cc: String?, val subject: String?, val date: Long,
    val attachments: List<ServerAttachment>,
)

/**
 * What the draft sync asks of the host: the account's Drafts folder on the mail server. A server
 * that cannot be reached throws RequestException; a refused call throws any other exception.
 */
interface DraftSyncModuleAdapter {
    /** Stores the draft (to, cc, subject, text, html, attachments) in place of [uid] when given; returns its uid. */
    fun saveDraft(accountId: Long, uid: String?, mail: Map<String, Any?>): String

    fun deleteDraft(accountId: Long, uid: String)

    fun getServerDrafts(accountId: Long): List<ServerDraft>

    fun downloadBody(accountId: Long, uid: String): String

    fun downloadAttachment(accountId: Long, uri: String): ByteArray
}

package com.meltarix.portal.android.mail.draftsync

import android.util.Base64
import androidx.core.text.HtmlCompat
import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentEntity
import com.meltarix.portal.android.mail.draftsync.dao.DraftEntity
import com.meltarix.portal.android.mail.draftsync.helper.TimeProvider
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperation
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationData
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperations
import com.meltarix.portal.android.mail.operationqueue.OperationQueue
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.android.mail.outboxsync.representation.MailPriority
import dagger.Lazy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.io.File
import java.util.concurrent.Callable

enum class DraftSyncState {
    SYNCED,
    PENDING,
    ERROR,
}

data class DraftRepresentation(
    val draftId: Long,
    val uid: String?,
    val accountId: Long,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val creationTime: Long,
    val previewText: String?,
    val hasAttachments: Boolean,
    val isRead: Boolean = true,
    val isFlagged: Boolean = false,
    val priority: MailPriority = MailPriority.NORMAL,
    val draftSyncState: DraftSyncState = DraftSyncState.PENDING,
)

/** An attachment that compose hands to the draft store. */
class DraftAttachment(val name: String, val contentType: String, val content: ByteArray)

/** A stored draft: its row, its HTML body and its attachments (their files at [DraftAttachmentEntity.localPath]). */
class Draft(val entity: DraftEntity, val html: String, val attachments: List<DraftAttachmentEntity>)

/**
 * The draft store: the drafts database, with each draft's body and attachment files in their
 * directories. Its draft sync, on the draft queue, takes each saved or deleted draft to the
 * server's Drafts folder and brings the drafts made there into the store.
 */
class DraftRepo(
    private val database: DraftDatabase,
    private val bodyDirectory: File,
    private val attachmentDirectory: File,
    private val timeProvider: TimeProvider,
    private val moduleAdapter: DraftSyncModuleAdapter,
    private val operationQueue: Lazy<OperationQueue>,
) {
    private val draftDao = database.draftDao()
    private val attachmentDao = database.draftAttachmentDao()

    fun getDrafts(accountId: Long): List<DraftRepresentation> = draftDao.getDrafts(accountId).map(::represent)

    fun getDraftsFlow(accountId: Long): Flow<List<DraftRepresentation>> =
        draftDao.getDraftsFlow(accountId).map { drafts -> drafts.map(::represent) }.flowOn(Dispatchers.IO)

    fun getDraft(draftId: Long): Draft? = draftDao.getDraft(draftId)?.let { draft ->
        Draft(draft, draft.bodyPath?.let { File(it) }?.takeIf { it.exists() }?.readText().orEmpty(), attachmentDao.getAttachments(draftId))
    }

    /** Stores the draft ([draftId] null: a new one) with its body and attachments, and queues its upload; returns its id. */
    fun save(
        draftId: Long?, accountId: Long, sender: String?, to: String, cc: String, subject: String, html: String, preview: String,
        attachments: List<DraftAttachment>,
    ): Long {
        val draft = DraftEntity(0, accountId, subject, to, cc, null, null, timeProvider.currentTimeMillis, null, sender, preview)
        return store(draftId, draft, html, attachments).also { enqueue(DraftOperations.UPLOAD, DraftOperationData(accountId, it)) }
    }

    private fun store(draftId: Long?, draft: DraftEntity, html: String, attachments: List<DraftAttachment>): Long =
        database.runInTransaction(Callable {
            val stored = draftId?.let { draftDao.getDraft(it) }
            val id = if (stored == null) draftDao.insert(draft) else stored.id.also { draftDao.update(draft.copy(id = it, remoteUid = stored.remoteUid)) }
            val body = File(bodyDirectory, "$id.html").apply { parentFile?.mkdirs() }
            body.writeText(html)
            draftDao.update(draftDao.getDraft(id)!!.copy(bodyPath = body.path))
            attachmentDao.deleteAttachments(id)
            val files = File(attachmentDirectory, "$id").apply { deleteRecursively(); mkdirs() }
            attachments.forEachIndexed { index, it ->
                val file = File(files, "$index-${File(it.name).name}").apply { writeBytes(it.content) }
                attachmentDao.insert(DraftAttachmentEntity(draftId = id, name = it.name, contentType = it.contentType, localPath = file.path))
            }
            id
        })

    /** Removes the drafts from the store and the server (their files stay until they are discarded); [restore] puts them back. */
    fun delete(ids: Collection<Long>): Map<Long, Draft> = database.runInTransaction(Callable {
        ids.mapNotNull(::getDraft).onEach { draft ->
            draftDao.delete(draft.entity.id)
            draft.entity.remoteUid?.let { enqueue(DraftOperations.DELETE, DraftOperationData(draft.entity.accountId, uid = it)) }
        }.associateBy { it.entity.id }
    })

    /** Puts deleted drafts back, to be uploaded anew. */
    fun restore(drafts: List<Draft>) = drafts.forEach { draft ->
        database.runInTransaction(Runnable {
            draftDao.insert(draft.entity.copy(remoteUid = null, syncState = DraftSyncState.PENDING))
            draft.attachments.forEach { attachmentDao.insert(it) }
        })
        enqueue(DraftOperations.UPLOAD, DraftOperationData(draft.entity.accountId, draft.entity.id))
    }

    /** Deletes the draft with its files, after it was sent. */
    fun discard(draftId: Long) {
        delete(listOf(draftId))
        File(bodyDirectory, "$draftId.html").delete()
        File(attachmentDirectory, "$draftId").deleteRecursively()
    }

    /** Queues the sync of the account's drafts with the server's Drafts folder. */
    fun sync(accountId: Long) = enqueue(DraftOperations.SYNC, DraftOperationData(accountId))

    private fun enqueue(type: OperationType, data: DraftOperationData) = operationQueue.get().enqueue(DraftOperation(type, data, this))

    /** Stores the draft on the server (in place of its earlier copy there) and keeps the server's uid. */
    fun upload(draftId: Long) {
        val draft = getDraft(draftId) ?: return
        val entity = draft.entity
        val uid = moduleAdapter.saveDraft(
            entity.accountId, entity.remoteUid,
            mapOf(
                "to" to entity.to, "cc" to entity.cc, "subject" to entity.subject, "html" to draft.html, "text" to text(draft.html),
                "attachments" to draft.attachments.map {
                    mapOf("name" to it.name, "contentType" to it.contentType, "content" to Base64.encodeToString(File(it.localPath).readBytes(), Base64.NO_WRAP))
                },
            ),
        )
        // a draft changed since it was read is uploaded again by its own operation; one deleted meanwhile leaves the server too
        val stored = database.runInTransaction(Callable {
            draftDao.getDraft(draftId)?.also {
                draftDao.update(it.copy(remoteUid = uid, syncState = if (it.lastModified == entity.lastModified) DraftSyncState.SYNCED else it.syncState))
            }
        })
        if (stored == null) moduleAdapter.deleteDraft(entity.accountId, uid)
    }

    fun deleteOnServer(accountId: Long, uid: String) = moduleAdapter.deleteDraft(accountId, uid)

    fun markFailed(draftId: Long) = draftDao.getDraft(draftId)?.let { draftDao.update(it.copy(syncState = DraftSyncState.ERROR)) }

    /** Brings the drafts made on the server into the store, and removes the synced drafts that the server no longer has. */
    fun pull(accountId: Long) {
        val serverDrafts = moduleAdapter.getServerDrafts(accountId)
        val local = draftDao.getDrafts(accountId)
        local.filter { it.syncState == DraftSyncState.SYNCED && serverDrafts.none { server -> server.uid == it.remoteUid } }.forEach {
            draftDao.delete(it.id)
            File(bodyDirectory, "${it.id}.html").delete()
            File(attachmentDirectory, "${it.id}").deleteRecursively()
        }
        serverDrafts.filter { server -> local.none { it.remoteUid == server.uid } }.forEach { server ->
            val html = moduleAdapter.downloadBody(accountId, server.uid)
            val attachments = server.attachments.map { DraftAttachment(it.name, it.contentType, moduleAdapter.downloadAttachment(accountId, it.uri)) }
            val draft = DraftEntity(
                0, accountId, server.subject, server.to, server.cc, null, null, server.date, server.uid, server.from,
                text(html).take(PREVIEW_LENGTH), DraftSyncState.SYNCED,
            )
            store(null, draft, html, attachments)
        }
    }

    private fun text(html: String) = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

    private fun represent(draft: DraftEntity) = DraftRepresentation(
        draft.id, draft.remoteUid, draft.accountId, draft.subject, draft.sender, draft.sender, draft.to, draft.cc, draft.bcc,
        draft.lastModified, draft.preview, attachmentDao.getAttachments(draft.id).isNotEmpty(),
        draftSyncState = draft.syncState ?: DraftSyncState.PENDING,
    )

    private companion object {
        const val PREVIEW_LENGTH = 200
    }
}

package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.android.mail.draftsync.dao.DraftAttachmentEntity
import com.meltarix.portal.android.mail.draftsync.dao.DraftEntity
import com.meltarix.portal.android.mail.draftsync.helper.TimeProvider
import com.meltarix.portal.android.mail.outboxsync.representation.MailPriority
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

/** The draft store: the drafts database, with each draft's body and attachment files in their directories. */
class DraftRepo(
    private val database: DraftDatabase,
    private val bodyDirectory: File,
    private val attachmentDirectory: File,
    private val timeProvider: TimeProvider,
) {
    private val draftDao = database.draftDao()
    private val attachmentDao = database.draftAttachmentDao()

    fun getDrafts(accountId: Long): List<DraftRepresentation> = draftDao.getDrafts(accountId).map(::represent)

    fun getDraftsFlow(accountId: Long): Flow<List<DraftRepresentation>> =
        draftDao.getDraftsFlow(accountId).map { drafts -> drafts.map(::represent) }.flowOn(Dispatchers.IO)

    fun getDraft(draftId: Long): Draft? = draftDao.getDraft(draftId)?.let { draft ->
        Draft(draft, draft.bodyPath?.let { File(it) }?.takeIf { it.exists() }?.readText().orEmpty(), attachmentDao.getAttachments(draftId))
    }

    /** Stores the draft ([draftId] null: a new one) with its body and attachments, waiting to be synced; returns its id. */
    fun save(
        draftId: Long?, accountId: Long, sender: String?, to: String, cc: String, subject: String, html: String, preview: String,
        attachments: List<DraftAttachment>,
    ): Long = database.runInTransaction(Callable {
        val stored = draftId?.let { draftDao.getDraft(it) }
        val draft = DraftEntity(
            stored?.id ?: 0, accountId, subject, to, cc, null, null, timeProvider.currentTimeMillis, stored?.remoteUid, sender, preview,
        )
        val id = if (stored == null) draftDao.insert(draft) else stored.id.also { draftDao.update(draft) }
        val body = File(bodyDirectory, "$id.html").apply { parentFile?.mkdirs() }
        body.writeText(html)
        draftDao.update(draft.copy(id = id, bodyPath = body.path))
        attachmentDao.deleteAttachments(id)
        val files = File(attachmentDirectory, "$id").apply { deleteRecursively(); mkdirs() }
        attachments.forEach {
            val file = File(files, it.name).apply { writeBytes(it.content) }
            attachmentDao.insert(DraftAttachmentEntity(draftId = id, name = it.name, contentType = it.contentType, localPath = file.path))
        }
        id
    })

    /** Removes the drafts from the store (their files stay until they are discarded); [restore] puts them back. */
    fun delete(ids: Collection<Long>): Map<Long, Draft> = database.runInTransaction(Callable {
        ids.mapNotNull(::getDraft).onEach { draftDao.delete(it.entity.id) }.associateBy { it.entity.id }
    })

    fun restore(drafts: List<Draft>) = database.runInTransaction(Runnable {
        drafts.forEach { draft ->
            draftDao.insert(draft.entity)
            draft.attachments.forEach { attachmentDao.insert(it) }
        }
    })

    /** Deletes the draft with its files, after it was sent. */
    fun discard(draftId: Long) {
        delete(listOf(draftId))
        File(bodyDirectory, "$draftId.html").delete()
        File(attachmentDirectory, "$draftId").deleteRecursively()
    }

    private fun represent(draft: DraftEntity) = DraftRepresentation(
        draft.id, draft.remoteUid, draft.accountId, draft.subject, draft.sender, draft.sender, draft.to, draft.cc, draft.bcc,
        draft.lastModified, draft.preview, attachmentDao.getAttachments(draft.id).isNotEmpty(),
        draftSyncState = draft.syncState ?: DraftSyncState.PENDING,
    )
}

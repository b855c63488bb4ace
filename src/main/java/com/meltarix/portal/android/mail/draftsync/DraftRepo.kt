package com.meltarix.portal.android.mail.draftsync

import android.content.Context
import com.meltarix.portal.android.mail.outboxsync.representation.MailPriority
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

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

class DraftRepo(context: Context) {
    private val file = File(context.filesDir, "drafts.json")
    private val drafts = MutableStateFlow(load())

    fun getDrafts(accountId: Long): List<DraftRepresentation> = drafts.value.filter { it.accountId == accountId }

    fun getDraftsFlow(accountId: Long): Flow<List<DraftRepresentation>> = drafts.map { all -> all.filter { it.accountId == accountId } }

    @Synchronized
    fun save(draft: DraftRepresentation) = store(drafts.value.filterNot { it.draftId == draft.draftId } + draft)

    @Synchronized
    fun delete(ids: Collection<Long>): Map<Long, DraftRepresentation> {
        val (deleted, kept) = drafts.value.partition { it.draftId in ids }
        store(kept)
        return deleted.associateBy { it.draftId }
    }

    private fun store(list: List<DraftRepresentation>) {
        val array = JSONArray()
        list.forEach { d ->
            array.put(
                JSONObject().put("draftId", d.draftId).put("uid", d.uid).put("accountId", d.accountId).put("subject", d.subject)
                    .put("sender", d.sender).put("from", d.from).put("to", d.to).put("cc", d.cc).put("bcc", d.bcc)
                    .put("creationTime", d.creationTime).put("previewText", d.previewText).put("hasAttachments", d.hasAttachments)
                    .put("isRead", d.isRead).put("isFlagged", d.isFlagged).put("priority", d.priority.name)
                    .put("state", d.draftSyncState.name),
            )
        }
        file.writeText(array.toString())
        drafts.value = list
    }

    private fun load(): List<DraftRepresentation> {
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return List(array.length()) { index ->
            val json = array.getJSONObject(index)
            fun text(key: String) = if (json.isNull(key)) null else json.getString(key)
            DraftRepresentation(
                json.getLong("draftId"), text("uid"), json.getLong("accountId"), text("subject"), text("sender"), text("from"),
                text("to"), text("cc"), text("bcc"), json.getLong("creationTime"), text("previewText"),
                json.getBoolean("hasAttachments"), json.getBoolean("isRead"), json.getBoolean("isFlagged"),
                MailPriority.valueOf(json.getString("priority")), DraftSyncState.valueOf(json.getString("state")),
            )
        }
    }
}

package com.meltarix.portal.android.mail.outboxsync

import android.content.Context
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.representation.MailPriority
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class OutboxRepo(context: Context) {
    private val file = File(context.filesDir, "outbox.json")
    private val mails = MutableStateFlow(load())

    fun getMails(accountId: Long): List<OutboxMailRepresentation> = mails.value.filter { it.accountId == accountId }

    fun getMailsFlow(accountId: Long): Flow<List<OutboxMailRepresentation>> =
        mails.map { all -> all.filter { it.accountId == accountId } }

    @Synchronized
    fun add(mail: OutboxMailRepresentation) = save(mails.value.filterNot { it.id == mail.id } + mail)

    @Synchronized
    fun remove(ids: Collection<Long>): Map<Long, OutboxMailRepresentation> {
        val (removed, kept) = mails.value.partition { it.id in ids }
        save(kept)
        return removed.associateBy { it.id }
    }

    private fun save(list: List<OutboxMailRepresentation>) {
        val array = JSONArray()
        list.forEach { mail ->
            array.put(
                JSONObject().put("id", mail.id).put("accountId", mail.accountId).put("subject", mail.subject)
                    .put("sender", mail.sender).put("from", mail.from).put("to", mail.to).put("cc", mail.cc)
                    .put("bcc", mail.bcc).put("date", mail.date.time).put("previewText", mail.previewText)
                    .put("hasAttachments", mail.hasAttachments).put("priority", mail.priority.name)
                    .put("state", mail.outboxSyncState.name),
            )
        }
        file.writeText(array.toString())
        mails.value = list
    }

    private fun load(): List<OutboxMailRepresentation> {
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return List(array.length()) { index ->
            val json = array.getJSONObject(index)
            fun text(key: String) = if (json.isNull(key)) null else json.getString(key)
            OutboxMailRepresentation(
                json.getLong("id"), json.getLong("accountId"), text("subject"), text("sender"), text("from"),
                text("to"), text("cc"), text("bcc"), Date(json.getLong("date")), text("previewText"),
                json.getBoolean("hasAttachments"), MailPriority.valueOf(json.getString("priority")),
                OutboxSyncState.valueOf(json.getString("state")),
            )
        }
    }
}

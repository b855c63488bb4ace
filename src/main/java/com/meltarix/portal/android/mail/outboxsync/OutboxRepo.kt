package com.meltarix.portal.android.mail.outboxsync

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.android.mail.outboxsync.representation.MailPriority
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import java.io.File
import java.util.Date
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/** Sends a mail of the outbox (to, cc, subject, text, html, attachments): false when the server refuses it, an exception when it cannot be reached. */
fun interface OutboxSender {
    fun send(accountId: Long, mail: Map<String, Any?>): Boolean
}

class OutboxRepo(context: Context, private val sender: OutboxSender, private val mailSentEventDispatcher: MailSentEventDispatcher) {
    private val file = File(context.filesDir, "outbox.json")
    private val contentDirectory = File(context.filesDir, "outbox")
    private val connectivity = ConnectivityManagerWrapper(context)
    private val executor = Executors.newSingleThreadExecutor()
    private val json = ObjectMapper()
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

    /** Puts the mail with its [content] in the outbox, waiting to be sent, and sends it. */
    fun enqueue(mail: OutboxMailRepresentation, content: Map<String, Any?>) {
        contentDirectory.mkdirs()
        json.writeValue(content(mail.id), content)
        add(mail.copy(outboxSyncState = OutboxSyncState.PENDING))
        sync(mail.accountId)
    }

    /**
     * Sends the account's waiting mails one after the other while the device is online. A sent mail
     * leaves the outbox; a refused one stays with the error state; when the server cannot be reached
     * the mail waits for the next sync.
     */
    fun sync(accountId: Long) = executor.execute {
        for (mail in getMails(accountId).filter { it.outboxSyncState == OutboxSyncState.PENDING }) {
            if (!connectivity.isConnected()) return@execute
            if (!setState(mail, OutboxSyncState.SENDING)) continue
            val sending = mail.copy(outboxSyncState = OutboxSyncState.SENDING)
            val state = try {
                @Suppress("UNCHECKED_CAST")
                val content = json.readValue(content(mail.id), Map::class.java) as Map<String, Any?>
                if (sender.send(accountId, content)) OutboxSyncState.SENT else OutboxSyncState.ERROR
            } catch (e: Exception) {
                Timber.w(e, "Outbox mail %s not sent", mail.id)
                OutboxSyncState.PENDING
            }
            if (state == OutboxSyncState.SENT) {
                synchronized(this) {
                    if (mails.value.any { it == sending }) {
                        remove(listOf(mail.id))
                        content(mail.id).delete()
                    }
                }
                mailSentEventDispatcher.dispatch(MailSentEvent(accountId, mail.id))
            } else {
                setState(sending, state)
            }
            if (state == OutboxSyncState.PENDING) return@execute
        }
    }

    /** Sets the state of a mail that is still in the outbox as [mail] (the user may have deleted or enqueued it again meanwhile). */
    @Synchronized
    private fun setState(mail: OutboxMailRepresentation, state: OutboxSyncState): Boolean =
        mails.value.any { it == mail }.also { if (it) add(mail.copy(outboxSyncState = state)) }

    private fun content(id: Long) = File(contentDirectory, "$id.json")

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
                // a mail cut off while it was sent waits to be sent again
                OutboxSyncState.valueOf(json.getString("state")).let { if (it == OutboxSyncState.SENDING) OutboxSyncState.PENDING else it },
            )
        }
    }
}

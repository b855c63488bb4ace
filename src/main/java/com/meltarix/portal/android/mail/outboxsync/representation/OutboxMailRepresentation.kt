package com.meltarix.portal.android.mail.outboxsync.representation

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import java.util.Date

/** The importance of a mail as the list sorts and marks it (1 high, 3 normal, 5 low). */
enum class MailPriority(val priorityInt: Int) {
    HIGH(1),
    NORMAL(3),
    LOW(5),
}

/** A mail waiting in the outbox to be sent. */
data class OutboxMailRepresentation(
    val id: Long,
    val accountId: Long,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val date: Date,
    val previewText: String?,
    val hasAttachments: Boolean,
    val priority: MailPriority = MailPriority.NORMAL,
    val outboxSyncState: OutboxSyncState = OutboxSyncState.PENDING,
)

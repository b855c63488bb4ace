/*
 * Describes a mail waiting in the outbox with its priority and send state; a new one defaults to
 * normal priority and pending.
 */
package com.meltarix.portal.android.mail.outboxsync.representation

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import java.util.Date

/**
 * In priorityInt a lower number means a higher priority.
 */
enum class MailPriority(val priorityInt: Int) {
    HIGH(1),
    NORMAL(3),
    LOW(5),
}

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

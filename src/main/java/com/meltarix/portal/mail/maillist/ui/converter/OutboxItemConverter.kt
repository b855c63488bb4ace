/*
 * Turns mails waiting in the outbox into mail list items for one folder, ordered newest first by
 * each mail's date. Unlike the draft mapping, every outbox item has a null uid, is always marked
 * read and is never flagged. Each item carries its outbox sync state as an enum ordinal. The
 * remaining fields get the same fixed constants the draft mapping uses.
 */
package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.model.MessageType
import dagger.Reusable

/**
 * Maps mails in the outbox to a mail list items.
 */
@Reusable
class OutboxItemConverter {

    /**
     * Converts a list of [OutboxMailRepresentation] into a list of [MailListMailItemNew].
     *
     * @param outboxMailRepresentationList list of outbox mails
     * @param folderId the folder id
     */
    fun convertOutboxMailRepresentationToMailItem(
        outboxMailRepresentationList: List<OutboxMailRepresentation>,
        folderId: Long
    ): List<MailListMailItemNew> {
        // Each item's internalDate comes from the time value of the mail's date, and the sort uses
        // it to put the latest mail first. Equal dates keep their input order because
        // sortedByDescending is stable, and an empty outbox yields an empty list. The arguments
        // after isMarkedAsRead are positional, so adding or reordering a constructor parameter can
        // shift which value lands in which slot, including the sync-state ordinal. That ordinal
        // also changes if the enum's constants are reordered.
        return outboxMailRepresentationList.map { outboxMailRepresentation ->
            MailListMailItemNew(
                id = outboxMailRepresentation.id,
                uid = null,
                folderId = folderId,
                accountId = outboxMailRepresentation.accountId,
                subject = outboxMailRepresentation.subject,
                senderNameOrMail = outboxMailRepresentation.sender,
                senderMail = outboxMailRepresentation.from,
                avatarUrl = "",
                to = outboxMailRepresentation.to,
                cc = outboxMailRepresentation.cc,
                bcc = outboxMailRepresentation.bcc,
                internalDate = outboxMailRepresentation.date.time,
                priority = outboxMailRepresentation.priority.priorityInt,
                previewText = outboxMailRepresentation.previewText,
                hasAttachments = outboxMailRepresentation.hasAttachments,
                isMarkedAsRead = true,
                false,
                false,
                false,
                false,
                "",
                outboxMailRepresentation.outboxSyncState.ordinal,
                "",
                "",
                "",
                MessageType.EMAIL.text,
                "",
                0,
                false,
                null,
                0,
                0,
                TrustedConfiguration(),
                null,
                "",
            )
        }.sortedByDescending { it.internalDate }
    }
}

/*
 * Turns draft representations into mail list items for one folder, ordered newest first by
 * creation time. Each draft supplies its id, uid, account, subject, sender, recipients, priority,
 * preview, attachment, read and flag state, and sync state. Every other item field gets a fixed
 * constant, including an empty avatarUrl and a default TrustedConfiguration.
 */
package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.model.MessageType
import dagger.Reusable

/**
 * Maps draft items to a mail list items.
 */
@Reusable
class DraftItemConverter {

    /**
     * Converts a list of [DraftRepresentation] into a list of [MailListMailItemNew].
     *
     * @param draftRepresentations list of drafts
     * @param folderId the folder id
     */
    fun convertDraftWithRevisionsToMailItem(
        draftRepresentations: List<DraftRepresentation>,
        folderId: Long
    ): List<MailListMailItemNew> {
        // Each draft yields exactly one item, and an empty list gives an empty result. The sort
        // puts the largest creationTime first, and because sortedByDescending is stable, drafts
        // with equal times keep their input order. The sync state is stored as its enum ordinal,
        // so reordering that enum's constants changes the number each item carries. The arguments
        // after isMarkedAsRead are positional, so they must stay in the constructor's parameter
        // order.
        return draftRepresentations.map { draftRepresentation ->
            MailListMailItemNew(
                id = draftRepresentation.draftId,
                uid = draftRepresentation.uid,
                folderId = folderId,
                accountId = draftRepresentation.accountId,
                subject = draftRepresentation.subject,
                senderNameOrMail = draftRepresentation.sender,
                senderMail = draftRepresentation.from,
                avatarUrl = "",
                to = draftRepresentation.to,
                cc = draftRepresentation.cc,
                bcc = draftRepresentation.bcc,
                internalDate = draftRepresentation.creationTime,
                priority = draftRepresentation.priority.priorityInt,
                previewText = draftRepresentation.previewText,
                hasAttachments = draftRepresentation.hasAttachments,
                isMarkedAsRead = draftRepresentation.isRead,
                false,
                false,
                draftRepresentation.isFlagged,
                false,
                "",
                draftRepresentation.draftSyncState.ordinal,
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

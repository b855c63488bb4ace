/*
 * Wraps the mail list module's draft and outbox converters so that their results come out as this
 * package's MailListMailItem. Each wrapper delegates to its module converter and then maps every
 * resulting item through toMailListMailItem. The module converters are created by default but can
 * be passed in.
 */
package com.meltarix.portal.ui.maillist.viewmodel.converter

import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.ui.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter as ListDraftItemConverter
import com.meltarix.portal.mail.maillist.ui.converter.OutboxItemConverter as ListOutboxItemConverter

/**
 * Copies only the id, account, folder, mail type and sync status; no other field of the new item
 * is carried over.
 */
private fun MailListMailItemNew.toMailListMailItem() = MailListMailItem(id, accountId, folderId, mailType, syncStatus)

class DraftItemConverter(private val converter: ListDraftItemConverter = ListDraftItemConverter()) {
    // The output keeps the module converter's order and count, one MailListMailItem per item it
    // returns.
    fun convertDraftWithRevisionsToMailItem(drafts: List<DraftRepresentation>, folderId: Long): List<MailListMailItem> =
        converter.convertDraftWithRevisionsToMailItem(drafts, folderId).map { it.toMailListMailItem() }
}

class OutboxItemConverter(private val converter: ListOutboxItemConverter = ListOutboxItemConverter()) {
    fun convertOutboxMailRepresentationToMailItem(mails: List<OutboxMailRepresentation>, folderId: Long): List<MailListMailItem> =
        converter.convertOutboxMailRepresentationToMailItem(mails, folderId).map { it.toMailListMailItem() }
}

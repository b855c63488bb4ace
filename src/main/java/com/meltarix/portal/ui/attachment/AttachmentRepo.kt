package com.meltarix.portal.ui.attachment

import com.meltarix.portal.android.database.room.entities.AttachmentEntity

/** The stored attachment row as the attachment commands take it. */
fun AttachmentEntity.toAttachment(accountId: Long) = Attachment().also {
    it.id = id
    it.attachmentId = id
    it.accountId = accountId
    it.mailId = mailId
    it.name = name
    it.contentType = contentType
    it.attachmentUri = attachmentUri
    it.attachmentLocalPathUri = localPathUri?.let(android.net.Uri::parse)
}

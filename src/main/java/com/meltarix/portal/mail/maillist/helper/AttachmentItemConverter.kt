/*
 * Maps a stored attachment row to the data item the mail-list attachment view displays. It copies
 * the name, id and mail id and adds the attachment icon's theme attribute.
 */
package com.meltarix.portal.mail.maillist.helper

import android.content.Context
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView

fun AttachmentEntity.convertToMailListAttachmentViewDataItem(context: Context) =
    MailListAttachmentView.DataItem(name, R.attr.mailListAttachmentIcon, id, mailId)

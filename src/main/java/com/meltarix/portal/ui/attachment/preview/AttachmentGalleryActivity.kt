package com.meltarix.portal.ui.attachment.preview

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

/** The attachments of a mail (extras "mail_id", "account_id", "selected_attachment_id", "is_mail_encrypted"). */
class AttachmentGalleryActivity : SimplePreferenceActivity() {
    override fun text() = ComponentProvider.getApplicationComponent().attachmentDao
        .getAttachments(intent.getLongExtra("mail_id", -1L))
        .filterNot { it.inline }
        .joinToString("\n") { it.name }
}

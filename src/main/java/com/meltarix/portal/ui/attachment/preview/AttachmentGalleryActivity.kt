package com.meltarix.portal.ui.attachment.preview

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

class AttachmentGalleryActivity : SimplePreferenceActivity() {
    override fun text() = ComponentProvider.getApplicationComponent().attachmentDao
        .getAttachments(intent.getLongExtra("mail_id", -1L))
        .filterNot { it.inline }
        .joinToString("\n") { it.name }
}

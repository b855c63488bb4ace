package com.meltarix.portal.database.providers.clients

import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import com.meltarix.portal.injection.ComponentProvider

/** Reads the stored attachments of mails as cursors. */
class AttachmentProviderClient(private val context: Context) {

    /** Every attachment row of the mail [mailId], or null when the database cannot be read. */
    fun getAllAttachments(mailId: Long): Cursor? = runCatching {
        ComponentProvider.getApplicationComponent().attachmentDao
            .getAttachmentCursor(SimpleSQLiteQuery("SELECT * FROM attachment WHERE mailId = ?", arrayOf<Any>(mailId)))
    }.getOrNull()
}

/*
 * Runs raw SQL attachment queries through the attachment DAO and returns the resulting cursors.
 */
package com.meltarix.portal.database.providers.clients

import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.cursorutil.BetterCursor
import dagger.Lazy

class AttachmentProviderClient(private val mailDatabase: Lazy<MailDatabase>) {

    fun getAllAttachments(mailId: Long): Cursor? = query("SELECT * FROM attachment WHERE mailId = ?", mailId)

    /**
     * Finds an inline attachment by content id among all mails of the account, joining on mails
     * for the account filter, and wraps the cursor in BetterCursor.
     */
    fun getInlineAttachment(accountId: Long, cid: String): BetterCursor? = query(
        "SELECT attachment.* FROM attachment JOIN mails ON mails.id = attachment.mailId " +
            "WHERE mails.account_id = ? AND attachment.contentId = ?",
        accountId, cid,
    )?.let(::BetterCursor)

    /**
     * Arguments are bound as SQL parameters, in the order of the question marks.
     */
    private fun query(sql: String, vararg args: Any): Cursor? =
        mailDatabase.get().attachmentDao().getAttachmentCursor(SimpleSQLiteQuery(sql, args))
}

/*
 * Exposes the mails table to content resolvers for reading only; insert, update and delete throw.
 * query reads from a subselect that adds contract-named aliases beside every raw column. When the
 * URI carries an id it narrows the result to that mail, and it returns the DAO's cursor set to
 * watch the request URI. The companion builds the URIs that clients pass in.
 */
package com.meltarix.portal.android.database.room

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.meltarix.portal.android.database.room.contract.MailContract
import com.meltarix.portal.injection.ComponentProvider

class RoomMailProvider : ContentProvider() {

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // The second path segment becomes an id filter only when it parses as a Long. A word
        // segment adds no filter, so the query covers every mail the selection allows.
        val mailId = uri.pathSegments.getOrNull(1)?.toLongOrNull()
        // The caller's selection and the id filter are each wrapped in parentheses and joined by
        // AND. The id is appended after the caller's arguments because its placeholder comes last.
        // Example: selection "is_unread = 1" with id 42 gives "(is_unread = 1) AND
        // (MailContract.id = ?)" with args [..., 42].
        val query = SupportSQLiteQueryBuilder.builder("($CONTRACT_MAILS)")
            .columns(projection)
            .selection(
                listOfNotNull(selection, mailId?.let { "${MailContract.id} = ?" }).joinToString(" AND ") { "($it)" },
                (selectionArgs.orEmpty().toList() + listOfNotNull(mailId)).toTypedArray(),
            )
            .orderBy(sortOrder)
            .create()
        // setNotificationUri lets the cursor's observers hear changes notified on this URI.
        return ComponentProvider.getApplicationComponent().mailDao.getMailCursor(query)
            .apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read only")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("read only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("read only")

    companion object {
        // Both the aliases and * are selected, so each core column can be read under its contract
        // name and under its table name.
        private val CONTRACT_MAILS = "SELECT id AS ${MailContract.id}, account_uuid AS ${MailContract.accountUid}, " +
            "folder_id AS ${MailContract.folderId}, is_hidden AS ${MailContract.isHidden}, " +
            "remote_id AS ${MailContract.remoteMailUid}, sent_timestamp AS ${MailContract.date}, " +
            "is_unread AS ${MailContract.isUnread}, is_shopping AS ${MailContract.isShopping}, " +
            "is_visible AS ${MailContract.isVisible}, sync_status AS ${MailContract.syncStatus}, " +
            "mail_type AS ${MailContract.mailType}, has_attachment AS ${MailContract.hasAttachments}, " +
            "is_synced AS ${MailContract.isSynced}, is_starred AS ${MailContract.isStarred}, * FROM mails"

        @JvmStatic
        fun getAuthority(context: Context): String = context.packageName + ".mailprovider"

        @JvmStatic
        fun getMailUri(authority: String): Uri = Uri.parse("content://$authority${MailContract.MAIL_URI}")

        @JvmStatic
        fun getSingleMailUri(authority: String, mailId: Long?): Uri? =
            mailId?.let { getMailUri(authority).buildUpon().appendPath(it.toString()).build() }

        @JvmStatic
        fun getMailStarredUri(authority: String): Uri = getMailUri(authority).buildUpon().appendPath("starred").build()

        @JvmStatic
        fun getMailMovedUri(authority: String): Uri = getMailUri(authority).buildUpon().appendPath("moved").build()

        @JvmStatic
        fun getMailExtendedViewUri(authority: String): Uri = getMailUri(authority).buildUpon().appendPath("extended").build()
    }
}

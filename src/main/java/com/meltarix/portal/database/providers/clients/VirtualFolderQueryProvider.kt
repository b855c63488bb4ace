package com.meltarix.portal.database.providers.clients

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * The queries of the virtual folders (the smart-inbox categories): their mails are the visible
 * inbox mails of the folder's category, and the general folder (type 12) holds the rest.
 */
class VirtualFolderQueryProvider {

    /** The id, remote uid and folder id of a page of the virtual folder's mails, newest first. */
    fun getMailItemsQuery(accountId: Long, virtualFolderId: Long, offset: Int, pageSize: Int): SupportSQLiteQuery = SimpleSQLiteQuery(
        "SELECT mails.id, mails.remote_id, mails.folder_id FROM mails INNER JOIN folder ON mails.folder_id = folder.id " +
            "WHERE mails.account_id = ? AND mails.is_visible = 1 AND folder.folder_type = 0 AND " +
            "CASE (SELECT folder_type FROM folder WHERE id = ?) WHEN 10 THEN mails.isNewsletter = 1 " +
            "WHEN 11 THEN mails.is_shopping = 1 WHEN 14 THEN mails.isSocialMedia = 1 " +
            "WHEN 12 THEN mails.isNewsletter = 0 AND mails.isSocialMedia = 0 AND mails.is_shopping = 0 ELSE 0 END " +
            "ORDER BY mails.sent_timestamp DESC LIMIT ? OFFSET ?",
        arrayOf(accountId, virtualFolderId, pageSize, offset),
    )
}

/*
 * Every view here builds on one joined SELECT that keeps visible mails together with their folder.
 * Each view appends its own conditions. The newsletter and social views can overlap, since a mail
 * may set both flags.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import androidx.room.Entity
import androidx.room.PrimaryKey

// The views and the table that MailDao reads beside mails and folder. A view's rows are read
// as MailEntity; its class only names it for the database.

private const val VISIBLE_MAILS = "SELECT mails.* FROM mails INNER JOIN folder ON mails.folder_id = folder.id " +
    "WHERE mails.is_visible = 1 AND "
/**
 * VISIBLE_MAILS ends in AND, so any text appended to it must begin with a condition, as here and
 * in favorites_mails.
 */
private const val INBOX_MAILS = VISIBLE_MAILS + "folder.folder_type = 0"

@DatabaseView(viewName = "newsletter_mails", value = "$INBOX_MAILS AND mails.isNewsletter = 1")
class NewsletterMailsView(val id: Long)

@DatabaseView(viewName = "social_mails", value = "$INBOX_MAILS AND mails.isSocialMedia = 1")
class SocialMailsView(val id: Long)

@DatabaseView(
    viewName = "general_mails",
    value = "$INBOX_MAILS AND mails.isNewsletter = 0 AND mails.isSocialMedia = 0 AND mails.is_shopping = 0",
)
class GeneralMailsView(val id: Long)

@DatabaseView(viewName = "favorites_mails", value = "$VISIBLE_MAILS folder.folder_type NOT IN (3, 5) AND mails.is_starred = 1")
class FavoritesMailsView(val id: Long)

/**
 * This view does not filter by folder type, and it adds the folder_type and is_inbox_display_mail
 * columns.
 */
@DatabaseView(
    viewName = "vfolder_mails",
    value = "SELECT mails.*, folder.folder_type, mails.is_inbox AS is_inbox_display_mail FROM mails " +
        "INNER JOIN folder ON mails.folder_id = folder.id WHERE mails.is_visible = 1 AND folder.use_in_unified_inbox = 1",
)
class VirtualFolderMailsView(val id: Long)

/**
 * inbox_ads is an SQL comparison, so it reads 1 for folder types 0 and 6 and 0 otherwise.
 */
@DatabaseView(viewName = "folders", value = "SELECT id AS folder_id, folder_type IN (0, 6) AS inbox_ads FROM folder")
class FoldersView(@ColumnInfo(name = "folder_id") val folderId: Long)

@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey val uuid: String,
    @ColumnInfo(name = "sync_enabled") val syncEnabled: Boolean,
)

/*
 * Gives code outside Room access to mails. Reads go through the content resolver on the mail URI
 * or straight to the mail DAO. Writes run raw SQL in a transaction and then notify observers of
 * the mail URI. For virtual (category) folders, mail lists are built from the inbox's visible
 * mails, keeping only those the virtual-folder query returns.
 */
package com.meltarix.portal.database.providers.clients

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.RoomMailProvider
import com.meltarix.portal.android.database.room.contract.MailContract
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.core.restmail.sync.VirtualMailItem
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.repository.MailListRepository
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import dagger.Lazy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.File

class MailProviderClient(
    private val context: Context,
    private val mailDatabase: Lazy<MailDatabase>,
    private val virtualFolderQueryProvider: VirtualFolderQueryProvider,
) {

    private val mailDao get() = mailDatabase.get().mailDao()

    /**
     * Computed on each access from the context's provider authority.
     */
    private val mailUri get() = RoomMailProvider.getMailUri(RoomMailProvider.getAuthority(context))

    fun getMail(mailId: Long, projection: Array<String>?): Cursor? =
        context.contentResolver.query(Uri.withAppendedPath(mailUri, mailId.toString()), projection, null, null, null)

    /**
     * Blocks the calling thread on the suspending DAO read; an unknown id gives null.
     */
    fun getMailExtended(mailId: Long): Mail? = runBlocking { mailDao.getById(mailId) }?.toMail()

    fun getAllMessagesWithPreviewToDownload(accountId: Long, folderId: Long): Cursor? = queryPreviewsToDownload(
        "${MailContract.accountId} = ? AND ${MailContract.folderId} = ?", arrayOf(accountId.toString(), folderId.toString()),
    )

    /**
     * One question mark per uid, after the account id: two uids give "IN (?, ?)".
     */
    fun getAllMessagesWithPreviewToDownload(accountId: Long, remoteMailUids: Array<String>): Cursor? = queryPreviewsToDownload(
        "${MailContract.accountId} = ? AND ${MailContract.remoteMailUid} IN (${remoteMailUids.joinToString { "?" }})",
        arrayOf(accountId.toString(), *remoteMailUids),
    )

    /**
     * Adds previewDownloaded = 0 to either selection, so only mails without a downloaded preview
     * come back, with their id, remote uid and PGP type.
     */
    private fun queryPreviewsToDownload(selection: String, args: Array<String>) = context.contentResolver.query(
        mailUri,
        arrayOf(MailContract.id, MailContract.remoteMailUid, MailContract.pgpType),
        "$selection AND ${MailContract.previewDownloaded} = 0",
        args,
        null,
    )

    /**
     * True when the row has no local body uri, or when the file its path names does not exist.
     */
    fun isMailBodyFileMissing(cursor: Cursor): Boolean {
        val body = cursor.getString(cursor.getColumnIndexOrThrow(MailContract.localBodyUri))
        return body.isNullOrEmpty() || !File(Uri.parse(body).path.orEmpty()).exists()
    }

    fun updateMailBodyState(mailId: Long, state: Int) =
        write("UPDATE mails SET ${MailContract.bodyDownloaded} = ? WHERE id = ?", state, mailId)

    fun updateMailHTMLBody(mailId: Long, bodyUri: String, state: Int, alreadyInlined: Boolean) = write(
        "UPDATE mails SET ${MailContract.localBodyUri} = ?, ${MailContract.bodyDownloaded} = ? WHERE id = ?",
        bodyUri, state, mailId,
    )

    fun updateMailTextBody(mailId: Long, textBody: String, preview: String, state: Int) = write(
        "UPDATE mails SET ${MailContract.textBody} = ?, ${MailContract.preview} = ?, ${MailContract.previewDownloaded} = ? WHERE id = ?",
        textBody, preview, state, mailId,
    )

    /**
     * Each write runs in its own transaction, then notifies the whole mail URI rather than the
     * single mail's.
     */
    private fun write(sql: String, vararg args: Any) {
        mailDatabase.get().runInTransaction { mailDatabase.get().openHelper.writableDatabase.execSQL(sql, args) }
        context.contentResolver.notifyChange(mailUri, null)
    }

    /**
     * Loads the folder's mails and filters them in memory: rows of other accounts always drop,
     * inbox ads drop unless asked for, and rows with a non-zero isHidden drop unless hidden ones
     * are asked for.
     */
    fun getMails(folderId: Long, accountId: Long, includeInboxAds: Boolean, includeHiddenBecauseDeleted: Boolean): List<Mail> =
        mailDao.getMails(folderId)
            .filter { it.accountId == accountId && (includeInboxAds || it.mailType != INBOX_AD) }
            .filter { includeHiddenBecauseDeleted || it.isHidden == 0 }
            .map { it.toMail() }

    fun getMailUids(folderId: Long, accountId: Long, includeInboxAds: Boolean, includeHiddenBecauseDeleted: Boolean): List<String> =
        getMails(folderId, accountId, includeInboxAds, includeHiddenBecauseDeleted).map { it.uid }

    /**
     * Sets the same hidden value on every given id.
     */
    fun setMessageHidden(mailIds: LongArray, hidden: Int) = mailDao.updateMailsHiddenState(mailIds.toTypedArray(), hidden)

    /** A virtual folder (a category) gives the inbox's mails of its category. */
    fun getSortedMailsForFolder(accountId: Long, folderId: Long, filters: Set<MailFilter>, sinceDate: Long): List<Mail> {
        val folderDao = mailDatabase.get().folderDao()
        // A folder id with no row counts as not virtual.
        val virtual = folderDao.getByIdNotSuspend(folderId)?.let { FolderTypes.isSmartInboxFolderType(it.type) } == true
        // -1 for offset and page size reads the whole virtual folder, since SQLite treats a
        // negative LIMIT as none and a negative OFFSET as zero.
        val members = if (virtual) getVirtualMailItemsWithOffset(accountId, folderId, -1, -1).mapTo(HashSet()) { it.mailId } else null
        return runBlocking {
            // A virtual folder reads from the account's inbox (type 0), or from its own id if the
            // account has no inbox. Only the flow's first emission is used, and date and
            // membership filters run on it in memory: with sinceDate 1000, a mail at 999 drops.
            mailDao.getVisibleMailsByFolderIdFlow(
                if (virtual) folderDao.getFolderId(accountId, 0) ?: folderId else folderId,
                MailListRepository.getIsUnreadFlags(filters),
                MailListRepository.getHasAttachmentsFlags(filters),
                MailListRepository.getIsFavoriteFlags(filters),
            ).first()
        }.filter { it.accountId == accountId && it.internalDate >= sinceDate && (members == null || it.id in members) }.map { it.toMail() }
    }

    /**
     * Reads columns 0 to 2 by position as id, remote uid and folder id, so the query must select
     * them in that order; use closes the cursor even if reading fails.
     */
    fun getVirtualMailItemsWithOffset(accountId: Long, virtualFolderId: Long, offset: Int, pageSize: Int): List<VirtualMailItem> {
        val query = virtualFolderQueryProvider.getMailItemsQuery(accountId, virtualFolderId, offset, pageSize)
        return mailDao.getMailCursor(query).use { cursor ->
            generateSequence { if (cursor.moveToNext()) VirtualMailItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)) else null }
                .toList()
        }
    }

    private companion object {
        const val INBOX_AD = "INBOX_AD"
    }
}

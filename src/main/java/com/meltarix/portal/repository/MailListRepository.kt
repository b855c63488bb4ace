/*
 * Turns a set of MailFilter choices into lists of allowed boolean values and passes them to
 * MailDao queries that return Flows of mails for one folder, the unified inbox, or an account's
 * general, social, newsletter and favorites views. Most of these flows go through
 * distinctUntilChanged, so collectors see a new list only when it differs; the general folder flow
 * does not. Folder flows are mapped to folder representations, and small write helpers set the
 * refreshing flags. The three DAO accessors resolve the Lazy database on every use rather than
 * caching a DAO.
 */
package com.meltarix.portal.repository

import android.content.Context

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.flow.mapIterable
import com.meltarix.portal.mail.maillist.data.toFolderRepresentation
import com.meltarix.portal.mail.maillist.helper.convertToMailListAttachmentViewDataItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

import dagger.Lazy

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

open class MailListRepository(
    private val mailDatabase: Lazy<MailDatabase>,
    private val context: Context,
) : BaseRepository(mailDatabase) {
    /**
     * Each getter calls get() on the Lazy database, so the database is first created on the first
     * query.
     */
    private val mailDao: MailDao
        get() = mailDatabase.get().mailDao()

    private val folderDao: FolderDao
        get() = mailDatabase.get().folderDao()

    private val attachmentDao: AttachmentDao
        get() = mailDatabase.get().attachmentDao()

    /**
     * Hidden mails are dropped after the query by keeping only rows whose isHidden is 0, and only
     * then are equal lists suppressed.
     */
    fun getVisibleMailsFlowByFolder(folderId: Long, filterFlags: Set<MailFilter>) =
        mailDao.getVisibleMailsByFolderIdFlow(
            folderId,
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        ).map { mails -> mails.filter { it.isHidden == 0 } }.distinctUntilChanged()

    /**
     * Unlike the single-folder flow, no isHidden filtering is applied here.
     */
    fun getVisibleUnifiedInboxMailsFlow(filterFlags: Set<MailFilter>) =
        mailDao.getUnifiedInboxMailFlow(
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        ).distinctUntilChanged()

    fun getVisibleMailsFlowForGeneralFolder(accountId: Long, filterFlags: Set<MailFilter>) =
        mailDao.getGeneralFolderMailFlow(
            accountId,
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        )

    fun getVisibleMailsFlowForSocialFolder(accountId: Long, filterFlags: Set<MailFilter>) =
        mailDao.getSocialFolderMailFlow(
            accountId,
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        ).distinctUntilChanged()

    fun getVisibleMailsFlowForNewsletterFolder(accountId: Long, filterFlags: Set<MailFilter>) =
        mailDao.getNewsletterFolderMailFlow(
            accountId,
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        ).distinctUntilChanged()

    fun getVisibleMailsFlowForFavoritesFolder(accountId: Long, filterFlags: Set<MailFilter>) =
        mailDao.getFavoritesFolderMailFlow(
            accountId,
            getIsUnreadFlags(filterFlags),
            getHasAttachmentsFlags(filterFlags),
            getIsFavoriteFlags(filterFlags),
        ).distinctUntilChanged()

    fun getFolderFlow(folderId: Long) = folderDao.getFolderFlow(folderId)
        .map { it?.toFolderRepresentation() }
        .distinctUntilChanged()

    /**
     * Null emissions are skipped, each folder of the unified inbox types is mapped, and an
     * unchanged list is not emitted again.
     */
    fun getUnifiedFolderFlow() =
        folderDao.getByTypesFlow(FolderTypes.UNIFIED_INBOX_FOLDERS.toSet())
            .filterNotNull()
            .mapIterable { it.toFolderRepresentation() }
            .distinctUntilChanged()

    fun updateUnifiedInboxRefreshing(isRefreshing: Boolean) {
        folderDao.updateUnifiedInboxRefreshing(isRefreshing)
    }

    fun updateFolderIsRefreshing(folderId: Long, isRefreshing: Boolean) {
        folderDao.updateFolderIsRefreshing(folderId, isRefreshing)
    }

    /**
     * True when the DAO query returns at least one row; a null folderId is passed to the query as
     * is.
     */
    suspend fun hasInboxAdsInFolder(folderId: Long?): Boolean {
        return mailDao.hasInboxAdsInFolder(folderId).isNotEmpty()
    }

    /**
     * Inline attachments are filtered out before each remaining one is converted to a list view
     * item using the context.
     */
    fun getAttachmentsForMail(id: Long) =
        attachmentDao.getAttachments(id)
            .filterNot { it.inline }
            .map { it.convertToMailListAttachmentViewDataItem(context) }

    fun getFolder(accountId: Long, folderType: Int): FolderEntity =
        folderDao.getFolder(accountId, folderType)

    companion object {
        // READ alone gives [false], UNREAD alone gives [true], and both give [false, true].
        // Neither also falls back to [false, true], so an empty filter set places no limit on read
        // state.
        fun getIsUnreadFlags(filters: Set<MailFilter>): List<Boolean> {
            val retList = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.READ)) {
                retList.add(false)
            }
            if (filters.contains(MailFilter.UNREAD)) {
                retList.add(true)
            }
            if (retList.isEmpty()) {
                retList += listOf(false, true)
            }
            return retList
        }

        // ATTACHMENTS gives [true]; without it the list is [true, false], so mails with and
        // without attachments both match.
        fun getHasAttachmentsFlags(filters: Set<MailFilter>): List<Boolean> {
            val retList = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.ATTACHMENTS)) {
                retList.add(true)
            }
            if (retList.isEmpty()) {
                retList += listOf(true, false)
            }
            return retList
        }

        // FAVORITE gives [true]; without it both values are allowed, so non-favorites are not
        // excluded.
        fun getIsFavoriteFlags(filters: Set<MailFilter>): List<Boolean> {
            val retList = mutableListOf<Boolean>()
            if (filters.contains(MailFilter.FAVORITE)) {
                retList.add(true)
            }
            if (retList.isEmpty()) {
                retList += listOf(true, false)
            }
            return retList
        }
    }
}

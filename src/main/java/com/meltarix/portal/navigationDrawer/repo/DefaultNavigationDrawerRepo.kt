package com.meltarix.portal.navigationDrawer.repo

import android.content.Context
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.data.toDrawerFolderList
import com.meltarix.portal.oneinbox.navigationDrawer.OneInboxSortOrder
import com.meltarix.portal.smartinbox.SmartInboxFolderSortOrder
import de.web.mobile.android.mail.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class DefaultNavigationDrawerRepo(
    private val database: MailDatabase,
    val context: Context,
    private val featureManager: FeatureManager
) : NavigationDrawerRepo {

    override fun observeNonSmartInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>> {
        return database.folderDao().getAllFoldersFlow(
            accountUuid,
            FolderTypes.getNonSmartInboxFolderTypes()
        ).distinctUntilChanged().map { list -> list.sortedBy { it.sortingPath }.toDrawerFolderList() }
    }

    override fun observeSmartInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>> {
        return if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi")
        } else {
            database.folderDao().getAllFoldersFlow(accountUuid, FolderTypes.getSmartInboxFolderTypes())
                .distinctUntilChanged()
                .map { folderList ->
                    folderList.sortedBy { SmartInboxFolderSortOrder.getSmartInboxFolderOrderByType(it.type) }
                        .toDrawerFolderList()
                }
        }
    }

    override fun observeOneInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>> {
        return if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi")
        } else {
            // The sorting path is read once, synchronously, when this flow is built, not on each
            // emission. A later change to that folder's sorting path won't be reflected until the
            // flow is observed again. If no folder is found, an empty path is passed on.
            val inboxFolderSortingPath = database.folderDao().getFolder(
                accountUuid,
                0
            )?.sortingPath
                .orEmpty()
            database.folderDao().getAllFoldersFlow(
                accountUuid,
                FolderTypes.getAllFolderTypes()
            ).distinctUntilChanged()
                .map { folderList ->
                    OneInboxSortOrder.sortForOneInbox(folderList.filterForOneInbox(), inboxFolderSortingPath)
                        .toDrawerFolderList()
                }
        }
    }

    override fun observeUnifiedInboxFoldersFlow(): Flow<List<DrawerFolder>> {
        return if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
            TODO("SmartFolderApi")
        } else {
            database.folderDao()
                .getUnreadCountOfFoldersByTypeFlow(FolderTypes.UNIFIED_INBOX_FOLDERS.toSet())
                .distinctUntilChanged()
                .map { unreadCount ->
                    listOf(
                        DrawerFolder(
                            -200L,
                            context.getString(R.string.special_mailbox_name_inbox),
                            0,
                            0,
                            unreadCount ?: 0
                        )
                    )
                }
        }
    }
}

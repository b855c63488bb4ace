/*
 * Supplies drawer folder lists as flows per account uuid, plus one unified inbox flow that takes
 * no account.
 */
package com.meltarix.portal.navigationDrawer.repo

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import kotlinx.coroutines.flow.Flow

interface NavigationDrawerRepo {

    fun observeNonSmartInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>>

    fun observeSmartInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>>

    fun observeOneInboxFoldersFlow(accountUuid: String): Flow<List<DrawerFolder>>

    fun observeUnifiedInboxFoldersFlow(): Flow<List<DrawerFolder>>
}

/**
 * Drops folders of type 0 and keeps the order of the rest. An empty input gives an empty list.
 */
fun List<FolderEntity>.filterForOneInbox(): List<FolderEntity> = filter { it.type != 0 }

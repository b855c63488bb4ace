/*
 * Sorts folders by a string key so that smart inbox folders land just after the inbox path, in
 * rank order.
 */
package com.meltarix.portal.oneinbox.navigationDrawer

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.smartinbox.SmartInboxFolderSortOrder

object OneInboxSortOrder {

    fun sortForOneInbox(folders: List<FolderEntity>, inboxSortingPath: String): List<FolderEntity> = folders.sortedBy {
        if (FolderTypes.isSmartInboxFolderType(it.type)) {
            inboxSortingPath + SmartInboxFolderSortOrder.getSmartInboxFolderOrderByType(it.type).toChar()
        } else {
            it.sortingPath
        }
    }
}

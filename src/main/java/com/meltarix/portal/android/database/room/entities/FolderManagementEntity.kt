/*
 * Mutable holder for four folder columns. type and subFoldersCount bind to folder_type and
 * sub_folders_count.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

class FolderManagementEntity {
    var id: Long? = null
    var name: String? = null

    @ColumnInfo(name = "folder_type")
    var type: Int? = null

    @ColumnInfo(name = "sub_folders_count")
    var subFoldersCount: Int = 0
}

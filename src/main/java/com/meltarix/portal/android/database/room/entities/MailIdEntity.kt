/*
 * A mail's local id paired with its remote_id column.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo

data class MailIdEntity(
    val id: Long,
    @ColumnInfo(name = "remote_id") val remoteMailUid: String,
)

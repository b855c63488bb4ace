/*
 * Room row of the attachment table. Leaving id at 0 lets Room assign it on insert, and inline
 * defaults to false.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "attachment")
data class AttachmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val mailId: Long,
    val name: String,
    val contentType: String,
    val size: Long,
    val attachmentUri: String,
    val inline: Boolean = false,
    val contentId: String? = null,
    val localPathUri: String? = null,
)

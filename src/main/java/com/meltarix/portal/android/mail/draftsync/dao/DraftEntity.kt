/*
 * Defines the Room rows for drafts and their attachments. Each attachment row points at a draft id
 * through an indexed foreign key, and the schema deletes a draft's attachments together with the
 * draft. A new draft is built with id 0, which Room treats as unset and replaces with a generated
 * key, and its syncState starts at PENDING.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.draftsync.DraftSyncState

@Entity(tableName = "draft")
data class DraftEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountId: Long,
    val subject: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val bodyPath: String?,
    val lastModified: Long,
    val remoteUid: String? = null,
    val sender: String? = null,
    val preview: String? = null,
    val syncState: DraftSyncState? = DraftSyncState.PENDING,
)

@Entity(
    tableName = "draft_attachment",
    foreignKeys = [ForeignKey(entity = DraftEntity::class, parentColumns = ["id"], childColumns = ["draftId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("draftId")],
)
data class DraftAttachmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val draftId: Long,
    val name: String,
    val contentType: String,
    val localPath: String,
)

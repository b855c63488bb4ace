package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** A draft of an account; its body lies in a file of the drafts' body directory. */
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
)

/** A file attached to a draft; removed with the draft. */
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

/*
 * Defines the Room table row for one inbox advertisement belonging to an account, with its display
 * text, links, targeting map, expiry and the read, deleted and last-tracked flags that can change
 * after insertion.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.meltarix.portal.model.MessageType
import java.util.UUID

/**
 * Each construction without a uuid gets a new random key. Queries must use the column names id,
 * fallbackEnabled and insertTimestamp rather than the property names. The map and list fields are
 * stored through InboxAdConverters.
 */
@Entity(tableName = "inboxaddata")
@TypeConverters(InboxAdConverters::class)
data class InboxAdData(
    @PrimaryKey @ColumnInfo(name = "id") val uuid: String = UUID.randomUUID().toString(),
    val position: Int,
    val sender: String,
    val subject: String,
    val preview: String,
    val promotext: String,
    val type: MessageType,
    val contentUrl: String,
    val optoutUrl: String,
    val targeting: Map<String, String>,
    val expiresAt: Long,
    val iconUrl: String,
    val avatarIconUri: String,
    val deleteTrackingUrl: String,
    val displayTrackingUrl: List<String>,
    val clickTrackingUrl: String,
    var isRead: Boolean,
    var isDeleted: Boolean,
    val accountUuid: String,
    var lastTracked: Long = 0L,
    @ColumnInfo(name = "fallbackEnabled") val isFallback: Boolean,
    val isHidden: Boolean = false,
    @ColumnInfo(name = "insertTimestamp") val insertTimeStamp: Long = System.currentTimeMillis()
)

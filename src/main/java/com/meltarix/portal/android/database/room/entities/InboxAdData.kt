package com.meltarix.portal.android.database.room.entities

import com.meltarix.portal.model.MessageType
import java.util.UUID

/**
 * Each construction without a uuid gets a fresh random one, while copy() keeps it; equals and
 * hashCode include the mutable isRead, isDeleted and lastTracked.
 */
data class InboxAdData(
    val uuid: String = UUID.randomUUID().toString(),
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
    val isFallback: Boolean,
    val isHidden: Boolean = false,
    val insertTimeStamp: Long = System.currentTimeMillis()
)

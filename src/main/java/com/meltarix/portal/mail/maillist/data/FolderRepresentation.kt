package com.meltarix.portal.mail.maillist.data

/** A folder as the mail list shows it: name, type, sync state and the days after which it is emptied. */
data class FolderRepresentation(
    val id: Long,
    val isVirtual: Boolean,
    val type: Int,
    val name: String,
    val isRefreshing: Boolean,
    val lastSynced: Long,
    val expiryDays: Int?,
)

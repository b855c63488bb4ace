/*
 * Immutable folder data for the mail list, with an optional expiry in days.
 */
package com.meltarix.portal.mail.maillist.data

data class FolderRepresentation(
    val id: Long,
    val isVirtual: Boolean,
    val type: Int,
    val name: String,
    val isRefreshing: Boolean,
    val lastSynced: Long,
    val expiryDays: Int?,
)

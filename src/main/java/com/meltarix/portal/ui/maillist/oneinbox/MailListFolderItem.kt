/*
 * A folder row of the list, with read-only aliases for its constructor fields.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.mail.maillist.data.MailListItem

data class MailListFolderItem(
    override val id: Long,
    val type: Int,
    val label: String,
    val senders: List<String> = emptyList(),
    val allSenders: List<String> = emptyList(),
    val lastVisitDate: Long,
    val isCategoryNavEnabled: Boolean,
) : MailListItem() {
    /**
     * Declared outside the constructor, so it is not part of equals, hashCode or copy.
     */
    var isVisible: Boolean = true
    val folderType: Int get() = type
    val folderName: String get() = label
    val newMailsSenders: List<String> get() = senders
    val readMailsSenders: List<String> get() = allSenders
    val folderId: Long get() = id
    val isVirtual: Boolean get() = false
}

/**
 * Counts above 99 show as 99+. For example, 100 gives 99+ and 99 gives 99.
 */
fun Int.toNewMailsCountString(): String = if (this > 99) "99+" else toString()

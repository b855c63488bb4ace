package com.meltarix.portal.ui.maillist.oneinbox

import com.meltarix.portal.mail.maillist.data.MailListItem

/** A category row of the one inbox: the category folder and the senders of its new (or latest) mails. */
data class MailListFolderItem(
    override val id: Long,
    val type: Int,
    val label: String,
    val senders: List<String> = emptyList(),
    val allSenders: List<String> = emptyList(),
    val lastVisitDate: Long,
    val isCategoryNavEnabled: Boolean,
) : MailListItem() {
    var isVisible: Boolean = true
    val folderType: Int get() = type
    val folderName: String get() = label
    val newMailsSenders: List<String> get() = senders
    val readMailsSenders: List<String> get() = allSenders
    val folderId: Long get() = id
    val isVirtual: Boolean get() = false
}

/** The count as the "N new" labels show it; more than 99 is "99+". */
fun Int.toNewMailsCountString(): String = if (this > 99) "99+" else toString()

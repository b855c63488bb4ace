/*
 * Holds an EmptyFolderHeaderView for the mail list. The click listener is attached once when the
 * holder is created. Each bind passes the folder type and expiry days from a
 * MailListAdapterFolderUpdate on to the header view.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import androidx.recyclerview.widget.RecyclerView

import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView

/**
 * For showing no messages view to the user
 */
class MailListEmptyFolderViewHolder(
    private val emptyFolderHeaderView: EmptyFolderHeaderView,
    emptyFolderClickListener: EmptyFolderHeaderView.OnEmptyFolderCLickListener
) : RecyclerView.ViewHolder(emptyFolderHeaderView) {

    init {
        emptyFolderHeaderView.setOnEmptyFolderCLickListener(emptyFolderClickListener)
    }

    fun bind(folderUpdate: MailListAdapterFolderUpdate) {
        emptyFolderHeaderView.bind(folderUpdate.folderType, folderUpdate.folderExpiryDays)
    }
}

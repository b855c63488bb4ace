/*
 * Abstract base for the mail list's RecyclerView rows. Each subclass fills its views in bind from
 * one list item, the folder update it belongs to, and optional contact badge animation details.
 */
package com.meltarix.portal.ui.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate

abstract class MailListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(
        mail: MailListItem,
        folderUpdate: MailListAdapterFolderUpdate,
        animationDetails: ContactBadgeAnimationDetails?,
    )
}

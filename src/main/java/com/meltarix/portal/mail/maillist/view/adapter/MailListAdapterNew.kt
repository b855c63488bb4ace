/*
 * Shows the mail list as one flat RecyclerView list built from mails, one-inbox folder rows,
 * several kinds of inbox ads, an optional PCL message, and synthetic header and footer rows.
 * submit assembles the rows in a fixed order and hands them to ListAdapter, which runs the DIFF
 * callback on a background thread before committing. Each row class maps to a view type, and the
 * view type picks which holder is inflated and how onBindViewHolder binds it. Selection, star
 * support and the loading flag are plain fields read only at bind time.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholderNew
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.databinding.MailListFooterBinding
import com.meltarix.portal.mail.maillist.databinding.MailListInboxItemNewBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView
import com.meltarix.portal.ui.maillist.oneinbox.MailListFolderItem
import com.meltarix.portal.ui.maillist.oneinbox.MailListOneInboxFolderViewHolder
import com.meltarix.portal.ui.MailListItemActions as AppMailListItemActions

class MailListAdapterNew(
    private val actions: MailListItemActions,
    private val appActions: AppMailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val moduleAdapter: MailListModuleAdapter,
    private val onPclAction: (PCLMessage, Boolean) -> Unit,
) : ListAdapter<MailListItem, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Ids of selected mails; a mail row draws as selected when its id is in this set. Setting it
     * does not notify the adapter, so rows on screen only change when they are rebound.
     */
    var selectedIds: Set<Long> = emptySet()
    var isStarSupported = false
    /**
     * Read by the footer row on each bind to show or hide its loading progress.
     */
    var isLoadingMore = false
    /**
     * Holds the last folder update passed to submit, which is bound into folder rows and the
     * empty-folder header. The initial values stay in effect until the first submit.
     */
    private var folderUpdate = MailListAdapterFolderUpdate(-1, -100, 0)

    /**
     * Rows are ordered as empty-folder header, PCL message, one-inbox folders, items, then footer.
     * Example: two mails with folder type 3, a PCL message and one folder give header, PCL,
     * folder, mail, mail, footer, which is six rows. commitCallback is passed to submitList and
     * runs once that list is committed.
     */
    fun submit(
        items: List<MailListItem>,
        folderUpdate: MailListAdapterFolderUpdate,
        pclMessage: PCLMessage?,
        oneInboxFolders: List<MailListFolderItem>,
        commitCallback: Runnable? = null,
    ) {
        // Stored before submitList, so every row bound from this submission reads the new folder
        // update.
        this.folderUpdate = folderUpdate
        val rows = mutableListOf<MailListItem>()
        // The header is added only when items is non-empty and the folder type is in
        // EMPTY_HEADER_FOLDER_TYPES. An empty items list therefore gets neither this header nor
        // the footer.
        if (items.isNotEmpty() && folderUpdate.folderType in EMPTY_HEADER_FOLDER_TYPES) rows.add(EmptyFolderHeaderItem)
        pclMessage?.let { rows.add(PclItem(it)) }
        rows.addAll(oneInboxFolders)
        rows.addAll(items)
        // The footer only follows real items. With no items, no PCL message and no folders, an
        // empty list is submitted.
        if (items.isNotEmpty()) rows.add(FooterItem)
        submitList(rows, commitCallback)
    }

    /**
     * Any row not matched here, which includes FooterItem, falls through to TYPE_FOOTER. An
     * unexpected item class would therefore be built and bound as a footer.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is MailListMailItemNew -> TYPE_MAIL
        is MailListFolderItem -> TYPE_FOLDER
        is MailListInboxAdItemNew -> TYPE_INBOX_AD
        is MailListCriteoInboxAdItem, is MailListCriteoInboxAdItemPlaceholder -> TYPE_CRITEO_AD
        is MailListGoogleInboxAdItemNew, is MailListGoogleInboxAdItemPlaceholderNew -> TYPE_GOOGLE_AD
        is PclItem -> TYPE_PCL
        is EmptyFolderHeaderItem -> TYPE_EMPTY_HEADER
        else -> TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inflating against parent with attachToRoot false gives the view RecyclerView layout
        // params without attaching it, since RecyclerView attaches it itself.
        fun inflate(layout: Int) = inflater.inflate(layout, parent, false)
        return when (viewType) {
            TYPE_MAIL -> MailListMailViewHolder(inflate(R.layout.mail_list_mail_item_new), actions, contactBadgeHelper)
            TYPE_FOLDER -> MailListOneInboxFolderViewHolder(inflate(R.layout.mail_list_one_inbox_folder_item), appActions)
            TYPE_INBOX_AD -> MailListInboxAdViewHolder(
                MailListInboxItemNewBinding.inflate(inflater, parent, false), actions, contactBadgeHelper,
            )
            TYPE_CRITEO_AD -> CriteoInboxAdViewHolder(inflate(R.layout.mail_list_criteo_inbox_item), actions, moduleAdapter)
            // The cast requires the root of this layout to be a NativeAdView; otherwise it throws
            // here.
            TYPE_GOOGLE_AD -> GoogleInboxAdViewHolder(
                inflate(R.layout.mail_list_google_inbox_item) as NativeAdView, contactBadgeHelper, actions,
            )
            TYPE_PCL -> PclViewHolder(inflate(R.layout.mail_list_pcl_item))
            TYPE_EMPTY_HEADER -> MailListEmptyFolderViewHolder(
                EmptyFolderHeaderView(parent.context).apply {
                    // This header view is built in code rather than inflated, so it needs explicit
                    // full-width, wrap-content RecyclerView layout params.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                },
                actions,
            )
            else -> MailListFooterViewHolder(MailListFooterBinding.inflate(inflater, parent, false), actions)
        }
    }

    /**
     * Dispatches on the holder class, not the view type. The casts inside rely on getItemViewType
     * and onCreateViewHolder pairing each item class with its matching holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is MailListMailViewHolder -> holder.bind(item as MailListMailItemNew, item.id in selectedIds, isStarSupported)
            is MailListOneInboxFolderViewHolder -> {
                // Counts folder rows across the whole current list on every folder bind, so the
                // cost grows with list length.
                holder.oneInboxFolderCount = currentList.count { it is MailListFolderItem }
                holder.bind(item, folderUpdate, null)
            }
            is MailListInboxAdViewHolder -> holder.bind(item, null)
            is CriteoInboxAdViewHolder -> holder.bind(item)
            is GoogleInboxAdViewHolder -> holder.bind(item)
            is PclViewHolder -> holder.bind((item as PclItem).message)
            is MailListEmptyFolderViewHolder -> holder.bind(folderUpdate)
            is MailListFooterViewHolder -> holder.updateLoadingProgress(isLoadingMore)
        }
    }

    private inner class PclViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(message: PCLMessage) {
            itemView.findViewById<TextView>(R.id.pcl_title).text = message.title
            itemView.findViewById<TextView>(R.id.pcl_text).text = message.text
            // A tap on the row reports the message with false, and a tap on the close view reports
            // it with true.
            itemView.setOnClickListener { onPclAction(message, false) }
            itemView.findViewById<View>(R.id.pcl_close).setOnClickListener { onPclAction(message, true) }
        }
    }

    /**
     * Equality rests only on the message id, so DIFF treats a new PCL item with the same id as
     * unchanged even if its title or text differ. The fixed id keeps a single PCL row identity
     * across submissions.
     */
    private class PclItem(val message: PCLMessage) : MailListItem() {
        override val id = PCL_ID
        override fun equals(other: Any?) = other is PclItem && other.message.id == message.id
        override fun hashCode() = message.id.hashCode()
    }

    /**
     * Both synthetic rows are singletons. The default equality used by areContentsTheSame compares
     * them by identity, so once present they never count as changed.
     */
    private object EmptyFolderHeaderItem : MailListItem() {
        override val id = EMPTY_HEADER_ID
    }

    private object FooterItem : MailListItem() {
        override val id = FOOTER_ID
    }

    companion object {
        const val TYPE_MAIL = 0
        const val TYPE_FOLDER = 1
        const val TYPE_FOOTER = 2
        const val TYPE_INBOX_AD = 3
        const val TYPE_CRITEO_AD = 4
        const val TYPE_GOOGLE_AD = 5
        const val TYPE_PCL = 6
        const val TYPE_EMPTY_HEADER = 7
        /**
         * Synthetic rows use negative ids. Because areItemsTheSame also compares classes, these
         * ids only need to be distinct among rows of the same class.
         */
        private const val PCL_ID = -10L
        private const val EMPTY_HEADER_ID = -11L
        private const val FOOTER_ID = -12L
        /**
         * Folder types that get the extra header row; they are compared against
         * folderUpdate.folderType in submit.
         */
        private val EMPTY_HEADER_FOLDER_TYPES = setOf(3, 5)

        private val DIFF = object : DiffUtil.ItemCallback<MailListItem>() {
            // Two rows count as the same only with the same class and the same id, so a mail and
            // an ad that share an id remain distinct rows.
            override fun areItemsTheSame(oldItem: MailListItem, newItem: MailListItem) =
                oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id

            // Mail rows compare through sameContentAs, folder rows through equals plus visibility,
            // and all other rows through equals.
            override fun areContentsTheSame(oldItem: MailListItem, newItem: MailListItem) = when {
                oldItem is MailListMailItemNew && newItem is MailListMailItemNew -> oldItem.sameContentAs(newItem)
                oldItem is MailListFolderItem && newItem is MailListFolderItem ->
                    oldItem == newItem && oldItem.isVisible == newItem.isVisible
                else -> oldItem == newItem
            }
        }
    }
}

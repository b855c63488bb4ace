/*
 * Binds one folder row of the combined inbox list into a RecyclerView. A hidden row collapses to
 * zero size. A visible row shows the folder icon and name. Below the name it lists either the
 * senders of new mail in unread styling with a "new" count label, or the senders of read mail, or
 * an empty-folder text. A tap reports the item and its adapter position to MailListItemActions.
 * After binding, the row's position against oneInboxFolderCount decides the extra top padding of
 * the first row and the separator of the last row.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.databinding.MailListOneInboxFolderItemBinding
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.ui.MailListItemActions
import com.meltarix.portal.ui.maillist.view.adapter.MailListViewHolder
import com.meltarix.portal.util.addHashtagIfSmartInboxType

import de.web.mobile.android.mail.R

// Converts dp to pixels using the system display density
fun getPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

class MailListOneInboxFolderViewHolder(val view: View, val mailListItemActions: MailListItemActions) :
    MailListViewHolder(view) {

    // Must hold the number of folder rows before binding, or the last-row separator check compares
    // against the wrong index.
    var oneInboxFolderCount: Int = 0
    private val binding: MailListOneInboxFolderItemBinding = MailListOneInboxFolderItemBinding.bind(itemView)

    override fun bind(
            mail: MailListItem, folderUpdate: MailListAdapterFolderUpdate,
            animationDetails: ContactBadgeAnimationDetails?
    ) {
        // Throws ClassCastException if the adapter binds any other item type to this holder.
        mail as MailListFolderItem
        view.visibility = if (mail.isVisible) View.VISIBLE else View.GONE
        if (mail.isVisible) {
            // Visible rows must get full-size params again, because a recycled holder may still
            // carry the 0 by 0 params set for a hidden row.
            view.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )

            binding.also { b ->
                b.mailListFolderIcon.setImageResource(FolderTypeConverter.getIconResForFolderType(mail.folderType))
                view.setBackgroundColor(MaterialColors.getColor(view, R.attr.colorAccentedBackground))
                b.mailListFolderName.text = mail.folderName.addHashtagIfSmartInboxType(mail.folderType)

                // Unread styling and the label depend on sender count; for example, three new
                // senders are joined with commas and the label is built from 3.
                if (mail.newMailsSenders.isNotEmpty()) {
                    TextViewCompat.setTextAppearance(b.mailListFolderName, R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Unread)
                    b.mailListFolderPreview.text = mail.newMailsSenders.joinToString(", ")
                    b.mailListFolderPreview.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Unread)

                    b.mailListFolderNewLabel.text = view.context.getString(R.string.one_inbox_new_label, mail.newMailsSenders.size.toNewMailsCountString())
                    b.mailListFolderNewLabel.visibility = View.VISIBLE
                } else {
                    TextViewCompat.setTextAppearance(b.mailListFolderName, R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Read)
                    b.mailListFolderPreview.text =
                        if (mail.readMailsSenders.isEmpty()) {
                            view.context.getString(R.string.one_categories_folder_empty_label)
                        } else {
                            mail.readMailsSenders.joinToString(", ")
                        }
                    b.mailListFolderPreview.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Read)
                    b.mailListFolderNewLabel.visibility = View.GONE
                }

                itemView.setOnClickListener {
                    // absoluteAdapterPosition is read at click time, so it reflects the row's
                    // position when tapped, not when it was bound.
                    mailListItemActions.itemClicked(mail, absoluteAdapterPosition)
                }

                setupFirstAndLastFolder(b)
            }
        } else {
            view.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
    }

    // Starts by hiding the separator and zeroing the top padding, so a recycled holder does not
    // keep the first-row or last-row styling from an earlier position.
    private fun setupFirstAndLastFolder(binding: MailListOneInboxFolderItemBinding) {
        binding.apply {
            separator.visibility = View.GONE
            contentFolderItem.setPadding(
                    contentFolderItem.paddingLeft,
                    getPx(0),
                    contentFolderItem.paddingRight,
                    contentFolderItem.paddingBottom
            )

            // The first-row check wins, so with oneInboxFolderCount 1 the only row gets the 4dp
            // padding but no separator; with count 5, position 4 shows the separator.
            if (layoutPosition == 0) {
                // The first folder gets an extra top padding of 4dp
                contentFolderItem.setPadding(
                        contentFolderItem.paddingLeft,
                        getPx(4),
                        contentFolderItem.paddingRight,
                        contentFolderItem.paddingBottom
                )
            } else if (layoutPosition == oneInboxFolderCount - 1) {
                separator.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Binds one mail row: sender, subject, preview and relative date, with text styles switched
 * between read and unread, a letter badge that flips when the row is selected, an optional star
 * and an attachment strip. View references and the badge size are looked up once at construction.
 * bind overwrites every view state and listener each time, because RecyclerView reuses the holder
 * for different mails. Clicks, long presses, badge taps and star taps are forwarded to
 * MailListItemActions together with the bound item.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListMailItemNew
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadge

class MailListMailViewHolder(
    view: View,
    private val actions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
) : RecyclerView.ViewHolder(view) {
    private val badge: ContactBadge = view.findViewById(R.id.contact_badge)
    private val from: TextView = view.findViewById(R.id.txt_from)
    private val date: TextView = view.findViewById(R.id.txt_date)
    private val subject: TextView = view.findViewById(R.id.txt_subject)
    private val preview: TextView = view.findViewById(R.id.txt_message)
    private val star: ImageView = view.findViewById(R.id.mail_list_star)
    private val attachments: MailListAttachmentView = view.findViewById(R.id.mail_list_attachments)
    /**
     * Badge size in pixels, read once from resources and passed to the drawable generator so the
     * letter image matches the badge.
     */
    private val badgeSize = view.resources.getDimensionPixelSize(R.dimen.mail_list_contact_badge_size)

    fun bind(item: MailListMailItemNew, isSelected: Boolean, isStarSupported: Boolean) {
        // Read state drives all four style choices below. Each view gets either the read or the
        // unread style on every bind, so a recycled row never keeps the previous mail's style.
        val unread = !item.isMarkedAsRead
        from.text = item.from
        // A null subject or preview becomes empty text, which also clears text left over from a
        // previously bound mail.
        subject.text = item.subject.orEmpty()
        preview.text = item.previewText.orEmpty()
        // internalDate is handed over as epoch milliseconds and shown relative to the current
        // time.
        date.text = DateUtils.getRelativeTimeSpanString(itemView.context, item.internalDate)
        from.setTextAppearance(if (unread) R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Unread else R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Read)
        subject.setTextAppearance(if (unread) R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Unread else R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Read)
        date.setTextAppearance(if (unread) R.style.Theme_Android_Mail_Material_MailList_DateTextAppearance_Unread else R.style.Theme_Android_Mail_Material_MailList_DateTextAppearance_Read)
        preview.setTextAppearance(if (unread) R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Unread else R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Read)
        badge.setFrontImageDrawable(
            contactBadgeHelper.generateCharacterDrawable(item.from, item.contactColor, Color.TRANSPARENT, badgeSize),
        )
        // The selected flag fills both of the first two arguments, and the third is always false.
        badge.decideFlip(isSelected, isSelected, false)
        star.visibility = if (isStarSupported) View.VISIBLE else View.GONE
        // The icon and content description are set even when the star is hidden.
        star.setImageResource(if (item.isStarred) R.drawable.ic_star_filled else R.drawable.ic_star_outline)
        star.contentDescription = itemView.context.getString(if (item.isStarred) R.string.mark_as_not_starred else R.string.mark_as_starred)
        // Requests the opposite of the star state captured at bind time, so tapping a starred mail
        // asks to unstar it. The icon only changes once the row is rebound with an updated item.
        star.setOnClickListener { actions.itemStarredClicked(item, !item.isStarred) }
        val attachmentItems = item.attachments.orEmpty()
        // The strip is hidden when there are no attachments, and setAttachments is only called
        // when the list is non-empty. A hidden strip can therefore still hold the previous mail's
        // attachments.
        attachments.visibility = if (attachmentItems.isEmpty()) View.GONE else View.VISIBLE
        if (attachmentItems.isNotEmpty()) attachments.setAttachments(attachmentItems, item.id, actions)
        itemView.isActivated = isSelected
        // bindingAdapterPosition is read at click time, not at bind time, so it reflects later
        // moves. It can be NO_POSITION while a removal is pending.
        itemView.setOnClickListener { actions.itemClicked(item, bindingAdapterPosition) }
        // Returning true consumes the long press, so the click listener does not also fire.
        itemView.setOnLongClickListener {
            actions.itemLongPressed(item, bindingAdapterPosition)
            true
        }
        badge.setOnClickListener { actions.itemChecked(item) }
    }
}

/*
 * Binds one inbox advertisement or news row of the mail list. bind casts the item, fills the
 * subject and preview, and runs decorateNMAMessage for read styling, sender, the ad or news label,
 * the opt-out icon and the contact badge. After that, bind decides on the top logo. When an
 * opt-out URI exists, a runnable posted to the parent widens the tap area of the images container
 * and sends its clicks for the stored current item. itemDetails gives the RecyclerView selection
 * library the row position and an id key.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.TouchDelegate
import android.view.View

import androidx.annotation.ColorInt
import androidx.recyclerview.selection.ItemDetailsLookup.ItemDetails
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.databinding.MailListInboxItemNewBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.model.MessageType

/**
 * RecyclerView ViewHolder for inbox ad item.
 */
@SuppressLint("ClickableViewAccessibility")
class MailListInboxAdViewHolder(
    private val binding: MailListInboxItemNewBinding,
    private val mailListItemActions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Context and badge size are read once in init and reused on every bind.
     */
    private val context: Context
    /**
     * Read when the images container is tapped, so a click always refers to the item bound last.
     */
    private var currentItem: MailListInboxAdItemNew? = null
    private val contactBadgeSize: Int

    init {
        context = itemView.context
        contactBadgeSize = itemView.resources.getDimensionPixelSize(R.dimen.mail_list_contact_badge_size)
    }

    fun bind(mailListItem: MailListItem, animationDetails: ContactBadgeAnimationDetails?): Any {
        // Any other MailListItem subtype throws ClassCastException here.
        val mailListItemRead = mailListItem as MailListInboxAdItemNew
        val topLogoImageUri = mailListItemRead.iconUri
        currentItem = mailListItemRead
        // The position is read at click time, not bind time, so it follows later moves in the
        // adapter.
        itemView.setOnClickListener { mailListItemActions.itemClicked(mailListItem, absoluteAdapterPosition) }
        binding.txtSubject.text = mailListItemRead.subject
        binding.txtMessage.text = mailListItemRead.previewText
        // This reset comes before decorateNMAMessage so that a recycled holder does not stay
        // clickable when the new item has no opt-out URI.
        binding.imagesContainer.isClickable = false
        // for NMA mails, we do not allow flipping Contact Badge...
        binding.contactBadge.setOnClickListener(null)
        // setting data
        decorateNMAMessage(mailListItemRead, animationDetails)
        // The logo shows only with a non-empty iconUri and an empty avatarIconUri; with both set,
        // the avatar wins and the logo is hidden. The method returns the Glide target in the first
        // case and Unit otherwise.
        return if (!TextUtils.isEmpty(topLogoImageUri) && TextUtils.isEmpty(mailListItemRead.avatarIconUri)) {
            binding.trustedSeal.visibility = View.VISIBLE
            Glide.with(context).load(Uri.decode(topLogoImageUri)).fitCenter().dontAnimate()
                .into(binding.trustedSeal)
        } else {
            // hiding the logo because showing avatar
            binding.trustedSeal.visibility = View.GONE
            Unit
        }
    }

    private fun decorateNMAMessage(
        mailListItem: com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew,
        animationDetails: ContactBadgeAnimationDetails?
    ) {
        binding.trustedBrand.visibility = View.GONE
        // isRead is negated because the helper takes an unread flag.
        decorateReadUnreadStatus(!mailListItem.isRead)
        // show from
        binding.txtFrom.visibility = View.VISIBLE
        binding.txtFrom.text = mailListItem.sender
        // mark inbox ad item as shown as soon as it is rendered for the user
        mailListItemActions.inboxAdDisplayed(mailListItem)
        // Every mail type that isInboxAd rejects gets the news label.
        if (MessageType.isInboxAd(mailListItem.mailType)) {
            binding.txtDate.setText(R.string.advertisement_label)
        } else {
            binding.txtDate.setText(R.string.news_label)
        }
        // show NMA icon if applicable
        if (TextUtils.isEmpty(mailListItem.optOutUri)) {
            binding.iconNMAImageView.visibility = View.GONE
        } else {
            binding.iconNMAImageView.visibility = View.VISIBLE
            binding.imagesContainer.isClickable = true
            // The work is posted so that the hit rectangle is measured later on the UI thread, not
            // during bind, when the view may not be laid out yet.
            expandTrustedBrandTouchArea()
        }
        decorateContactBadge(mailListItem)
        binding.contactBadge.visibility = View.VISIBLE
        // Without animation details, the badge keeps whatever flip state it had.
        if (animationDetails != null) {
            binding.contactBadge.decideFlip(false, animationDetails.isShowingRear, animationDetails.shouldAnimate)
        }
    }

    private fun decorateReadUnreadStatus(isUnread: Boolean) {
        if (isUnread) {
            binding.txtFrom.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Unread)
            binding.txtSubject.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Unread)
            binding.txtDate.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_DateTextAppearance_Unread)
            binding.txtMessage.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Unread)
        } else {
            binding.txtFrom.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_FromTextAppearance_Read)
            binding.txtSubject.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_SubjectTextAppearance_Read)
            binding.txtDate.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_DateTextAppearance_Read)
            binding.txtMessage.setTextAppearance(R.style.Theme_Android_Mail_Material_MailList_MessageTextAppearance_Read)
        }
    }

    private fun expandTrustedBrandTouchArea() {
        val parent = binding.imagesContainer.parent
        if (parent is View) {
            val parentView = parent
            parentView.post(TouchAreaDelegatorRunnable(context, parentView))
        }
    }

    /**
     * The badge is loaded at its exact pixel size and circle-cropped. Because the fallback
     * drawable is both placeholder and error image, a null or failing URI still ends on the
     * character drawable.
     */
    private fun loadPictureToContactBadge(uri: String?, fallbackDrawable: Drawable) {
        Glide.with(context).load(uri).override(contactBadgeSize, contactBadgeSize).circleCrop().dontAnimate()
            .placeholder(fallbackDrawable).error(fallbackDrawable).into(binding.contactBadge.frontImage)
    }

    private fun decorateContactBadge(mail: com.meltarix.portal.mail.maillist.data.MailListInboxAdItemNew) {
        val avatarIconUri = mail.avatarIconUri
        // The theme's colorSurface is resolved and passed to the character drawable, with black
        // used if the attribute is missing. The TypedArray is recycled right after the read.
        val styledAttributes = context.theme
            .obtainStyledAttributes(intArrayOf(R.attr.colorSurface))
        @ColorInt val surfaceColor = styledAttributes.getColor(0, Color.BLACK)
        styledAttributes.recycle()
        val fallbackDrawable = contactBadgeHelper.generateCharacterDrawable(
            mail.sender, mail.contactColor, surfaceColor, contactBadgeSize
        )
        loadPictureToContactBadge(avatarIconUri, fallbackDrawable)
    }

    /**
     * A new ItemDetails object is built on each access. The key is the item id from
     * MailListAdapterNew's current list, or -1 when the holder has no binding adapter.
     */
    val itemDetails: ItemDetails<Long>
        get() = object : ItemDetails<Long>() {
            override fun getPosition(): Int {
                return bindingAdapterPosition
            }

            override fun getSelectionKey(): Long? {
                return if (bindingAdapter != null) {
                    (bindingAdapter as MailListAdapterNew).currentList[bindingAdapterPosition].id
                } else {
                    -1L
                }
            }
        }

    /**
     * This is an inner class so that run can reach binding, mailListItemActions and currentItem of
     * the holder.
     */
    private inner class TouchAreaDelegatorRunnable(
            private val context: Context,
            private val parentView: View
    ) : Runnable {
        override fun run() {
            val delegateRect = Rect()
            binding.imagesContainer.getHitRect(delegateRect)
            // For example, with a 20 dp padding of 40 px, a hit rect of (100,10,160,70) becomes
            // (60,0,200,110). The top is pinned to the parent's top edge, and the other sides grow
            // outward.
            val padding = DeviceUtils.dpToPx(context, 20)
            delegateRect.top = 0
            delegateRect.right += padding
            delegateRect.left -= padding
            delegateRect.bottom += padding
            val touchDelegate = TouchDelegate(delegateRect, binding.imagesContainer)
            // A View holds a single TouchDelegate, so this replaces any delegate the parent had
            // before.
            parentView.touchDelegate = touchDelegate
            // The listener is set only here, so the container reacts to taps only after the posted
            // runnable has run.
            binding.imagesContainer.setOnClickListener {
                mailListItemActions.inboxAdTrustedBrandClicked(currentItem!!)
            }
        }
    }
}

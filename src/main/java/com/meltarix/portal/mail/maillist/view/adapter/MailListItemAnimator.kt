package com.meltarix.portal.mail.maillist.view.adapter

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.meltarix.portal.ui.maillist.view.upsellBackgroundTypes

/**
 * An item animator that is aware when a card is completely gone and it
 * notifies it's owner via a callback.
 */
class MailListItemAnimator(
    private val inboxAdCallback: InboxAdCallback? = null,
) : DefaultItemAnimator() {

    /**
     * Only view types in upsellBackgroundTypes report, passing their item id; a null holder or
     * missing callback does nothing.
     */
    override fun onRemoveFinished(item: RecyclerView.ViewHolder?) {
        item?.run {
            if (upsellBackgroundTypes.contains(itemViewType)) {
                inboxAdCallback?.onInboxAdRemoveAnimationFinished(itemId)
            }
        }
    }
}

package com.meltarix.portal.mail.maillist.view.adapter

import android.content.Context
import android.view.View

/** Told when an ad row finished its remove animation. */
interface InboxAdCallback {
    fun onInboxAdRemoveAnimationFinished(itemId: Long)
}

/** An adapter with section headers that stay on top while scrolling. */
interface StickyHeaderInterface {
    fun isHeader(position: Int): Boolean
    fun getHeaderPositionForItem(itemPosition: Int): Int
    fun bindHeaderData(context: Context, header: View, headerPosition: Int)
}

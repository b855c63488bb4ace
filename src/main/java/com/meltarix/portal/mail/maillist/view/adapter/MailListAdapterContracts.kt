/*
 * Callback contracts used around the mail list: notice that an inbox ad's removal animation has
 * finished, and lookups for finding and binding sticky headers.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.content.Context
import android.view.View

interface InboxAdCallback {
    fun onInboxAdRemoveAnimationFinished(itemId: Long)
}

interface StickyHeaderInterface {
    fun isHeader(position: Int): Boolean
    fun getHeaderPositionForItem(itemPosition: Int): Int
    fun bindHeaderData(context: Context, header: View, headerPosition: Int)
}

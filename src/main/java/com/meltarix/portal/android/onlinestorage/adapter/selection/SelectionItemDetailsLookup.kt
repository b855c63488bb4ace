/*
 * Tells the selection library which resource row lies under a touch. It takes the child view at
 * the touch point and returns that row's adapter position and resource id. It returns null when
 * the touch is on no bound resource row.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder

class SelectionItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<String>? {
        val holder = recyclerView.findChildViewUnder(e.x, e.y)?.let { recyclerView.getChildViewHolder(it) } as? AbstractResourceViewHolder
        val resource = holder?.explorerItem ?: return null
        return object : ItemDetails<String>() {
            override fun getPosition() = holder.adapterPosition

            override fun getSelectionKey() = resource.resourceId
        }
    }
}

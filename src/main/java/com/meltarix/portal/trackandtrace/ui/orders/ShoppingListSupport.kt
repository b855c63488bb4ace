/*
 * Supports the orders list with the kinds of tap a row reports, a swipe callback that forwards
 * swipe events, a handler that returns to the top after new data only when the user was already
 * there, and a divider helper. The scroll flag lives in a state object fetched from a provider on
 * each use, so it can outlive the fragment's view.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.mail.trackandtrace.Shippable

sealed class ShoppingListItemClickType {
    data class SingleMailItem(val folderId: Long, val mailId: Long) : ShoppingListItemClickType()
    data class ShoppingItem(val mailUidsForRelatedSearch: List<String>?) : ShoppingListItemClickType()
    data class SingleMailItemFavoriteClick(val mailId: Long, val newFavoriteState: Boolean) : ShoppingListItemClickType()
}

interface SwipeHandlerCallback {
    fun onSwiped(viewHolder: RecyclerView.ViewHolder)
    fun onSwipeStarted()
    fun onSwipeAbortedOrFinished()
}

/**
 * No drag directions, and swipes to the left or right; both directions reach the same callback.
 */
class SwipeHandler(context: Context, private val callback: SwipeHandlerCallback) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
    /**
     * Read by isItemViewSwipeEnabled whenever the helper checks, so a change takes effect on the
     * next gesture.
     */
    var isEnabled = true

    override fun isItemViewSwipeEnabled() = isEnabled

    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = callback.onSwiped(viewHolder)

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only a swipe reports a start; the idle and drag states do not.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) callback.onSwipeStarted()
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView follows both a finished and a cancelled swipe, so one callback covers both.
        callback.onSwipeAbortedOrFinished()
    }
}

class ShoppingListAutoScrollHandlerState {
    var wasAtTop = true
}

interface AutoScrollStateProvider {
    fun provide(): ShoppingListAutoScrollHandlerState
}

class ShoppingListAutoScrollHandler(private val provider: AutoScrollStateProvider) {
    private var recyclerView: RecyclerView? = null

    fun onFragmentViewCreated(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when nothing lies above, that is, at the
                // top.
                provider.provide().wasAtTop = !rv.canScrollVertically(-1)
            }
        })
    }

    fun eventuallyScrollToTop(firstDateSeparator: Shippable?, firstShippable: Shippable?) {
        // Scrolls only if the list was at the top and has at least one item to show; otherwise the
        // user's position stays.
        if (provider.provide().wasAtTop && (firstDateSeparator != null || firstShippable != null)) recyclerView?.scrollToPosition(0)
    }

    fun onFragmentPullToRefresh() {
        // Marks the list as at the top, so the refreshed data scrolls there.
        provider.provide().wasAtTop = true
    }

    fun onFragmentDestroy() {
        // Drops only the reference; the scroll listener stays on the RecyclerView.
        recyclerView = null
    }
}

fun setDivider(recyclerView: RecyclerView, @DrawableRes divider: Int) {
    val decoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
    // If the drawable cannot be loaded, the decoration keeps the theme's default divider.
    ContextCompat.getDrawable(recyclerView.context, divider)?.let { decoration.setDrawable(it) }
    recyclerView.addItemDecoration(decoration)
}

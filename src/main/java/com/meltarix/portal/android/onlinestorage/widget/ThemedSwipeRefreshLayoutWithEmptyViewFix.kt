package com.meltarix.portal.android.onlinestorage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh over a list that may be hidden behind an empty-state panel: whether a pull
 * starts is decided by the list, not by the first child of this layout.
 */
class ThemedSwipeRefreshLayoutWithEmptyViewFix @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private var view: RecyclerView? = null

    fun setView(view: RecyclerView) {
        this.view = view
    }

    override fun canChildScrollUp(): Boolean = view?.let { it.isShown && it.canScrollVertically(-1) } ?: super.canChildScrollUp()
}

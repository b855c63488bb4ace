/*
 * Decides whether pull-to-refresh may start by looking at a list set from outside instead of the
 * direct child.
 */
package com.meltarix.portal.android.onlinestorage.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ThemedSwipeRefreshLayoutWithEmptyViewFix @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private var view: RecyclerView? = null

    fun setView(view: RecyclerView) {
        this.view = view
    }

    /**
     * Without a set list, the default check applies. A hidden list never blocks a refresh, and a
     * shown one blocks it only while it can still scroll up.
     */
    override fun canChildScrollUp(): Boolean = view?.let { it.isShown && it.canScrollVertically(-1) } ?: super.canChildScrollUp()
}

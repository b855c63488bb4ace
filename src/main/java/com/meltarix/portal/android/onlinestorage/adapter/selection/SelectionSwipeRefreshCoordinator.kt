/*
 * Turns pull-to-refresh off while anything is selected and back on when the selection empties. The
 * check runs in a post after each selection change, and every coordinate call registers one more
 * observer.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.widget.ThemedSwipeRefreshLayoutWithEmptyViewFix

class SelectionSwipeRefreshCoordinator(
    private val selectionTracker: CloudSelectionTracker<Resource>,
    private val recyclerView: RecyclerView,
    private val swipeRefreshLayout: ThemedSwipeRefreshLayoutWithEmptyViewFix,
) {
    fun coordinate() = selectionTracker.addObserver {
        recyclerView.post { swipeRefreshLayout.isEnabled = !selectionTracker.hasSelection() }
    }
}

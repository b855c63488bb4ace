/*
 * Adapts the selection library's tracker to resources, using resource ids as keys. An adapter
 * observer drops selected ids that no longer appear after a full data change. toggle and clear
 * post a full redraw through the recycler view. Selected resources are rebuilt by scanning the
 * adapter, so a selected id with no row never shows up as a resource.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ExplorerSelectionTracker(
    private val tracker: SelectionTracker<String>,
    private val adapter: ResourceAdapter,
    private val recyclerView: RecyclerView,
) : CloudSelectionTracker<Resource> {

    init {
        // Items that leave the list (moved, deleted) leave the selection too.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val keys = (0 until adapter.itemCount).map { adapter.getItem(it).resourceId }.toSet()
                val gone = tracker.selection.filter { it !in keys }
                // For example, a selection of {a, c} over the list [a, b] deselects c only.
                if (gone.isNotEmpty()) tracker.setItemsSelected(gone, false)
            }
        })
    }

    override fun isSelected(item: Resource) = tracker.isSelected(item.resourceId)

    override fun hasSelection() = tracker.hasSelection()

    override fun clearSelection() {
        tracker.clearSelection()
        // The indent goes away on every row, so all of them are bound again.
        recyclerView.post { adapter.notifyDataSetChanged() }
    }

    override fun toggleSelection(item: Resource) {
        // deselect returns false when the id was not selected, and only then is the id selected,
        // so one call flips the state.
        if (!tracker.deselect(item.resourceId)) tracker.select(item.resourceId)
        // Rows indent while anything is selected, so all of them are bound again.
        recyclerView.post { adapter.notifyDataSetChanged() }
    }

    override fun selectAll() {
        tracker.setItemsSelected((0 until adapter.itemCount).map { adapter.getItem(it).resourceId }, true)
    }

    override fun addObserver(observer: () -> Unit) = tracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
        override fun onSelectionChanged() = observer()
    })

    override fun onSaveInstanceState(outState: Bundle) = tracker.onSaveInstanceState(outState)

    override fun onRestoreInstanceState(savedInstanceState: Bundle) = tracker.onRestoreInstanceState(savedInstanceState)

    /**
     * Built in list order into a set on every read, at a cost that grows with the list size.
     */
    override val selectedResources: Set<Resource>
        get() = (0 until adapter.itemCount).map { adapter.getItem(it) }.filter { tracker.isSelected(it.resourceId) }.toSet()

    override val selectedResource: Resource?
        get() = selectedResources.singleOrNull()
}

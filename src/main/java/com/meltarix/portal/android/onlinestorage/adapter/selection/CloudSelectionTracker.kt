/*
 * Selection contract for resource lists: query items, toggle one, select all, clear, observe
 * changes, read the selected resources, and save or restore the selection through a Bundle.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

interface CloudSelectionTracker<T> {
    fun isSelected(item: T): Boolean

    fun hasSelection(): Boolean

    fun clearSelection()

    fun toggleSelection(item: T)

    fun selectAll()

    fun addObserver(observer: () -> Unit)

    fun onSaveInstanceState(outState: Bundle)

    fun onRestoreInstanceState(savedInstanceState: Bundle)

    val selectedResources: Set<Resource>

    val selectedResource: Resource?
}

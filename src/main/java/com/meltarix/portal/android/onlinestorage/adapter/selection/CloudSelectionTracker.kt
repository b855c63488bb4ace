package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/** The items selected in a folder list. */
interface CloudSelectionTracker<T> {
    fun isSelected(item: T): Boolean

    fun hasSelection(): Boolean

    fun clearSelection()

    fun toggleSelection(item: T)

    fun selectAll()

    /** Calls [observer] after every change of the selection. */
    fun addObserver(observer: () -> Unit)

    fun onSaveInstanceState(outState: Bundle)

    fun onRestoreInstanceState(savedInstanceState: Bundle)

    val selectedResources: Set<Resource>

    /** The selected resource when exactly one is selected. */
    val selectedResource: Resource?
}

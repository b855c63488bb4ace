/*
 * Selection tracker for lists that allow no selection. Nothing is ever selected, every change
 * request and observer is ignored, and saving or restoring state writes and reads nothing.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class EmptySelectionTracker : CloudSelectionTracker<Resource> {
    override fun isSelected(item: Resource) = false

    override fun hasSelection() = false

    override fun clearSelection() = Unit

    override fun toggleSelection(item: Resource) = Unit

    override fun selectAll() = Unit

    override fun addObserver(observer: () -> Unit) = Unit

    override fun onSaveInstanceState(outState: Bundle) = Unit

    override fun onRestoreInstanceState(savedInstanceState: Bundle) = Unit

    override val selectedResources: Set<Resource> = emptySet()

    override val selectedResource: Resource? = null
}

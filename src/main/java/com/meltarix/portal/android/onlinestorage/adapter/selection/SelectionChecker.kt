package com.meltarix.portal.android.onlinestorage.adapter.selection

/** Tells an adapter which of its items are selected. */
interface SelectionChecker<T> {
    fun isSelected(item: T): Boolean

    fun isInSelectionMode(): Boolean
}

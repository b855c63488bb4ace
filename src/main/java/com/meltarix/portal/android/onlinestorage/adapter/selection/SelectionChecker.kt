/*
 * Read-only view of the selection state, which the adapter queries each time it binds a row.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

interface SelectionChecker<T> {
    fun isSelected(item: T): Boolean

    fun isInSelectionMode(): Boolean
}

/*
 * Maps rows to resource ids for the selection library by linear scan. SCOPE_MAPPED lets the
 * library ask about any position, and an unknown id gives -1.
 */
package com.meltarix.portal.android.onlinestorage.adapter.selection

import androidx.recyclerview.selection.ItemKeyProvider
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter

class ExplorerItemKeyProvider(private val adapter: ResourceAdapter) : ItemKeyProvider<String>(SCOPE_MAPPED) {
    override fun getKey(position: Int): String = adapter.getItem(position).resourceId

    override fun getPosition(key: String): Int =
        (0 until adapter.itemCount).firstOrNull { adapter.getItem(it).resourceId == key } ?: -1
}

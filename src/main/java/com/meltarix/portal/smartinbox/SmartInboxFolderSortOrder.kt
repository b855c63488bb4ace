/*
 * Ranks a type by its place in a fixed list, so 12 ranks 0; unlisted types rank 4, after all
 * listed ones.
 */
package com.meltarix.portal.smartinbox

object SmartInboxFolderSortOrder {
    private val ORDER = listOf(12, 10, 11, 14)

    fun getSmartInboxFolderOrderByType(type: Int): Int = ORDER.indexOf(type).takeIf { it >= 0 } ?: ORDER.size
}

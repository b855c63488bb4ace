package com.meltarix.portal.smartinbox

/** The order of the smart inbox's category folders: general, newsletter, orders, social networks. */
object SmartInboxFolderSortOrder {
    private val ORDER = listOf(12, 10, 11, 14)

    /** The position of the folder type; other types come after the categories. */
    fun getSmartInboxFolderOrderByType(type: Int): Int = ORDER.indexOf(type).takeIf { it >= 0 } ?: ORDER.size
}

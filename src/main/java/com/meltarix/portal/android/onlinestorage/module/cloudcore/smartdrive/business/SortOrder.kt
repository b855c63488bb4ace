/*
 * Lists the listing orders with the strings stored in the sort_orders table; fromString gives null
 * for null or unknown text, which StorageDatabase replaces with DEFAULT.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

enum class SortOrder(val value: String) {
    NAME_ASC("name_asc"),
    NAME_DESC("name_desc"),
    MODIFICATION_DATE_DESC("modified_desc"),
    MODIFICATION_DATE_ASC("modified_asc"),
    ;

    companion object {
        @JvmField
        val DEFAULT = NAME_ASC

        @JvmStatic
        fun fromString(value: String?): SortOrder? = entries.firstOrNull { it.value == value }
    }
}

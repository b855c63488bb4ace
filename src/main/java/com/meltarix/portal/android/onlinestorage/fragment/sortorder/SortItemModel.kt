/*
 * Lists the sort choices offered to the user, each pairing a label string resource with a
 * SortOrder. SortOrderDialog shows them in declaration order and maps a tapped row back to its
 * SortOrder by index.
 */
package com.meltarix.portal.android.onlinestorage.fragment.sortorder

import androidx.annotation.StringRes
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder

enum class SortItemModel(@StringRes val title: Int, val sortOrder: SortOrder) {
    NAME(R.string.cloud_sort_name, SortOrder.NAME_ASC),
    NAME_DESCENDING(R.string.cloud_sort_name_descending, SortOrder.NAME_DESC),
    NEWEST(R.string.cloud_sort_newest, SortOrder.MODIFICATION_DATE_DESC),
    OLDEST(R.string.cloud_sort_oldest, SortOrder.MODIFICATION_DATE_ASC),
    ;

    companion object {
        /**
         * first throws NoSuchElementException for a SortOrder that no entry carries, so every
         * SortOrder passed here needs a matching entry.
         */
        @JvmStatic
        fun fromSortOrder(sortOrder: SortOrder): SortItemModel = entries.first { it.sortOrder == sortOrder }
    }
}

/*
 * Returns resources in display order: containers first, then the chosen SortOrder inside each
 * group.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ResourceListSorter {
    fun getSortedList(resources: List<Resource>, sortOrder: SortOrder): List<Resource> {
        val byName = compareBy<Resource, String>(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
        val order = when (sortOrder) {
            SortOrder.NAME_ASC -> byName
            SortOrder.NAME_DESC -> byName.reversed()
            SortOrder.MODIFICATION_DATE_DESC -> compareByDescending { it.modificationMillis }
            SortOrder.MODIFICATION_DATE_ASC -> compareBy { it.modificationMillis }
        }
        // !isContainer is false for containers and false sorts first, so folders lead under every
        // order, descending ones included; a null name counts as empty text, and sortedWith
        // returns a new, stable-sorted list.
        return resources.sortedWith(compareBy<Resource> { !it.isContainer }.then(order))
    }
}

/*
 * Keeps in memory which mail filters are on for each folder, keyed by both folder id and virtual
 * flag.
 */
package com.meltarix.portal.mail.maillist.helper

import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter

class MailListFilters {
    private val filters = mutableMapOf<Folder, MutableSet<MailFilter>>()

    /**
     * Returns a copy, so callers cannot change the stored set; an unknown folder gives an empty
     * set.
     */
    fun getFor(folder: Folder): Set<MailFilter> = filters[folder].orEmpty().toSet()

    fun addFor(folder: Folder, filter: MailFilter) {
        filters.getOrPut(folder) { mutableSetOf() }.add(filter)
    }

    fun removeFor(folder: Folder, filter: MailFilter) {
        filters[folder]?.remove(filter)
    }
}

/*
 * Creates the timeline filter view model for any requested class, passing the current calendar
 * year in the default time zone.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar

class TimelineSearchFilterViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TimelineSearchFilterViewModel(Calendar.getInstance().get(Calendar.YEAR)) as T
}

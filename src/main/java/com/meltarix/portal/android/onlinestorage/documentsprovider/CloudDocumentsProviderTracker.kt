package com.meltarix.portal.android.onlinestorage.documentsprovider

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection

/** Sends the documents provider's pixels once the module's component exists; before that they are dropped. */
class CloudDocumentsProviderTracker {
    @JvmOverloads
    fun sendPixelIfPossible(section: TrackerSection, label: String? = null) {
        val tracker = try {
            ComponentProvider.getApplicationComponent().tracker
        } catch (e: IllegalStateException) {
            return
        }
        tracker.callTracker(section, label)
    }
}

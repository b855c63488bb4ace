/*
 * Forwards each tracking call to the injected pixel sender, and a missing parameter string is sent
 * as an empty string.
 */
package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

class Tracker(private val sendPixel: (HostTrackerSection, String) -> Unit) {
    fun callTracker(section: TrackerSection) = callTracker(section, null)

    fun callTracker(section: TrackerSection, parameters: String?) = sendPixel(section, parameters ?: "")
}

package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection

/** Counts what the user does in the module: each event goes to the host's tracker as a pixel with its label. */
class Tracker(private val sendPixel: (HostTrackerSection, String) -> Unit) {
    fun callTracker(section: TrackerSection) = callTracker(section, null)

    fun callTracker(section: TrackerSection, parameters: String?) = sendPixel(section, parameters ?: "")
}

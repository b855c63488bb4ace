package com.meltarix.portal.android.onlinestorage.tracking

import timber.log.Timber

/** Counts what the user does in the module. */
class Tracker {
    fun callTracker(section: TrackerSection) = callTracker(section, null)

    fun callTracker(section: TrackerSection, parameters: String?) = Timber.d("Tracking %s %s", section, parameters ?: "")
}

package com.meltarix.portal.android.mail.tracking

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo

interface Tracker {
    fun callTracker(userCount: Long, trackerSection: HostTrackerSection)

    fun callTracker(userCount: Long, trackerSection: HostTrackerSection, labels: String)

    fun callTracker(trackingAccountInfo: TrackingAccountInfo?, trackerSection: HostTrackerSection, label: String)

    fun callAccountIndependentTracker(trackerSection: HostTrackerSection)

    fun callAccountIndependentTracker(trackerSection: HostTrackerSection, label: String)

    fun callIndexPixel(context: Context)

    fun submitPixel(accountId: Long, trackerSection: HostTrackerSection, label: String)

    fun submitPixel(trackerSection: HostTrackerSection, label: String)

    fun trackCustomUrl(url: String)
}

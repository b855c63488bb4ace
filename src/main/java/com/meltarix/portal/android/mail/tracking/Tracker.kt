package com.meltarix.portal.android.mail.tracking

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo

/** Sends tracking pixels: a section, labels ("key=value&...") and, where given, the account's data. */
interface Tracker {
    /** [userCount] is the id of the account the pixel is sent for. */
    fun callTracker(userCount: Long, trackerSection: HostTrackerSection)

    fun callTracker(userCount: Long, trackerSection: HostTrackerSection, labels: String)

    fun callTracker(trackingAccountInfo: TrackingAccountInfo?, trackerSection: HostTrackerSection, label: String)

    fun callAccountIndependentTracker(trackerSection: HostTrackerSection)

    fun callAccountIndependentTracker(trackerSection: HostTrackerSection, label: String)

    /** Sends the index pixel: the default account with the app's and device's data. */
    fun callIndexPixel(context: Context)

    fun submitPixel(accountId: Long, trackerSection: HostTrackerSection, label: String)

    fun submitPixel(trackerSection: HostTrackerSection, label: String)

    /** Calls a tracking URL given by a server (for example an ad's display or click URL). */
    fun trackCustomUrl(url: String)
}

/*
 * Reports a missing permission to read the media as one call to the tracker, in the automatic
 * backup's own tracker section.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup

import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection

/** The pixels of the automatic backup's state. */
class AutoUploadTrackingHelper(private val tracker: Tracker) {
    fun tryToSendMissingAutoUploadPermissionPixel() = tracker.callTracker(TrackerSection.AUTO_UPLOAD_PERMISSION_MISSING)
}

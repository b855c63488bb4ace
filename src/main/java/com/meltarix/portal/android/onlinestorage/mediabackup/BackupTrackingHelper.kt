/*
 * Sends a single tracker event the first time a backup run has files to upload, and keeps a flag
 * in the tracker store so later runs send nothing.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup

import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore
import com.meltarix.portal.android.onlinestorage.transfer.Source

/** Counts the first automatic backup that finds something, with the number of files. */
class BackupTrackingHelper(private val tracker: Tracker, private val trackerStore: TrackerStore) {
    fun maybeTrackInitialAutoBackup(sources: List<Source>) {
        // An empty list, or a flag already set, sends nothing. For example, a first run with 5
        // sources sends "5".
        if (sources.isNotEmpty() && !trackerStore.isInitialAutoBackupTracked) {
            tracker.callTracker(TrackerSection.AUTO_BACKUP_INITIAL, sources.size.toString())
            // The flag is set after the call.
            trackerStore.isInitialAutoBackupTracked = true
        }
    }
}

/*
 * Sends newsletter tracking events labelled with the current entry origin, e.g.
 * "origin=navdrawer". OriginTracker keeps the origin in shared preferences, so a later event
 * reports the path by which the user last came in.
 */
package com.meltarix.portal.newsletter.tracking

import android.content.Context
import com.meltarix.portal.android.mail.tracking.Tracker

class NewsletterTracker(private val tracker: Tracker, private val originTracker: OriginTracker) {

    fun trackOnMetadataForMailDetailRequested(accountId: Long) {
        tracker.callTracker(accountId, NewsletterTrackerSections.METADATA_FOR_MAIL_DETAIL_REQUESTED, originLabel())
    }

    fun trackOnMetadataForMailDetailLoaded(accountId: Long) {
        tracker.callTracker(accountId, NewsletterTrackerSections.METADATA_FOR_MAIL_DETAIL_LOADED, originLabel())
    }

    private fun originLabel() = "origin=${originTracker.origin.value}"

    class OriginTracker(context: Context) {
        private val preferences = context.getSharedPreferences("newsletter_origin", Context.MODE_PRIVATE)

        fun setOrigin(entryPath: NewsletterTrackerSections.NewsletterEntryPaths) {
            preferences.edit().putString(ORIGIN, entryPath.name).apply()
        }

        /**
         * Stored as the enum name and read back with valueOf, so a missing value reads as
         * NAV_DRAWER and a stored name that matches no entry throws.
         */
        val origin: NewsletterTrackerSections.NewsletterEntryPaths
            get() = NewsletterTrackerSections.NewsletterEntryPaths.valueOf(
                preferences.getString(ORIGIN, null) ?: NewsletterTrackerSections.NewsletterEntryPaths.NAV_DRAWER.name
            )

        private companion object {
            const val ORIGIN = "origin"
        }
    }
}

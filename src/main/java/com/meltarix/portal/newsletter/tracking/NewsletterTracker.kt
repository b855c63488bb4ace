package com.meltarix.portal.newsletter.tracking

import android.content.Context
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection

/** The pixels of the newsletter view. */
enum class NewsletterTrackerSections : TrackerSection {
    NEWSLETTER_MAIL_METADATA_REQUESTED,
    NEWSLETTER_MAIL_METADATA_LOADED;

    /** Where the user entered the newsletter view from. */
    enum class NewsletterEntryPaths(val value: String) {
        FOLDER("folder"),
        SMARTSERVICE_HEADER("smartservice_header"),
    }
}

/** Sends the newsletter view's pixels. */
class NewsletterTracker(private val tracker: Tracker) {
    fun trackOnMetadataForMailDetailRequested(accountId: Long) =
        tracker.callTracker(accountId, NewsletterTrackerSections.NEWSLETTER_MAIL_METADATA_REQUESTED)

    fun trackOnMetadataForMailDetailLoaded(accountId: Long) =
        tracker.callTracker(accountId, NewsletterTrackerSections.NEWSLETTER_MAIL_METADATA_LOADED)

    /** Remembers where the newsletter view was entered from, across screens. */
    class OriginTracker(context: Context) {
        private val preferences = context.getSharedPreferences("newsletter_origin", Context.MODE_PRIVATE)

        val origin: NewsletterTrackerSections.NewsletterEntryPaths
            get() = NewsletterTrackerSections.NewsletterEntryPaths.values()
                .firstOrNull { it.name == preferences.getString(KEY, null) } ?: NewsletterTrackerSections.NewsletterEntryPaths.FOLDER

        fun setOrigin(entryPath: NewsletterTrackerSections.NewsletterEntryPaths) {
            preferences.edit().putString(KEY, entryPath.name).apply()
        }

        private companion object {
            const val KEY = "origin"
        }
    }
}

/*
 * Tracking sections for newsletter events; entry paths are stored by their name and reported by
 * their value.
 */
package com.meltarix.portal.newsletter.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

enum class NewsletterTrackerSections : TrackerSection {
    METADATA_FOR_MAIL_DETAIL_REQUESTED,
    METADATA_FOR_MAIL_DETAIL_LOADED;

    enum class NewsletterEntryPaths(val value: String) {
        NAV_DRAWER("navdrawer"),
        SMARTSERVICE_HEADER("smartserviceheader")
    }
}

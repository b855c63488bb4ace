/*
 * Sends inbox-ad tracking calls through the Tracker, building the label string each call passes to
 * callTracker.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.ui.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.ui.maillist.data.MailListInboxAdItem

/**
 * The single section under which the first track overload reports every ad item.
 */
enum class InboxAdTrackerSections : TrackerSection {
    INBOX_AD_CLICK,
}

class InboxAdTrackerHelper(private val tracker: Tracker) {

    /**
     * Accepts any object, but only the three inbox-ad item types are tracked; anything else
     * returns without a call.
     */
    fun track(item: Any, trackerType: TrackerType) {
        val (accountId, kind) = when (item) {
            is MailListInboxAdItem -> item.accountId to item.mailType
            is MailListGoogleInboxAdItem -> item.accountId to item.mailType
            is MailListCriteoInboxAdItem -> item.accountId to item.mailType
            else -> return
        }
        // The action is the TrackerType constant's name in lower case, so a constant NAME_X gives
        // labels "type=<mailType>&action=name_x".
        tracker.callTracker(accountId, InboxAdTrackerSections.INBOX_AD_CLICK, "type=$kind&action=${trackerType.name.lowercase()}")
    }

    fun track(accountId: Long, section: TrackerSection, trackingLabels: String, mediaCode: String?) {
        // A null mediaCode leaves the labels unchanged; otherwise it is appended, so "a=1" with
        // "m7" gives "a=1&mediacode=m7".
        tracker.callTracker(accountId, section, if (mediaCode == null) trackingLabels else "$trackingLabels&mediacode=$mediaCode")
    }
}

package com.meltarix.portal.mail.maillist.ads

/**
 * Passed to InboxAdLoader.loadAd so the loader can report a click back by ad uuid.
 */
interface InboxAdClickTracker {

    /**
     * Triggered when user clicks on the ad
     * @param uuid The id of the ad that was clicked
     */
    fun trackAdClicked(uuid: String)
}

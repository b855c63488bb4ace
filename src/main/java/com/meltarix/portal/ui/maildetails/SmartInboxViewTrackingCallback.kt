package com.meltarix.portal.ui.maildetails

/** A part of a mail page that tracks being seen. */
interface SmartInboxViewTrackingCallback {
    fun onPageVisible()
    fun onPageInvisible()
}

package com.meltarix.portal.mail.maillist.ui.contactview

/** Whether a row's contact badge shows its back (selected) side, and whether a change is animated. */
data class ContactBadgeAnimationDetails(val isShowingRear: Boolean, val shouldAnimate: Boolean)

/*
 * Pairs whether a contact badge shows its rear side with whether the change should animate.
 */
package com.meltarix.portal.mail.maillist.ui.contactview

data class ContactBadgeAnimationDetails(val isShowingRear: Boolean, val shouldAnimate: Boolean)

/*
 * Lists the wizard's section constants for the shared TrackerSection type; the constants hold no
 * data beyond their names.
 */
package com.meltarix.portal.android.mail.login.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/** The post-login wizard's tracking sections. */
enum class LoginTrackerSections : TrackerSection {
    PI_MODULE_ACCOUNT_ADDED,
    PI_MODULE_IS_SHOWN,
    PERMISSION_GRANTED,
    PERMISSION_DENIED,
    EVENT_MODULE_ENABLE,
    CLICK_MODULE_SKIP,
}

package com.meltarix.portal.android.mail.tracking

/** What happened to a tracked item, such as an inbox ad. */
enum class TrackerType {
    DISPLAY,
    CLICK,
    DELETE
}

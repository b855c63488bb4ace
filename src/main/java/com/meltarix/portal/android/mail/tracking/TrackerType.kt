package com.meltarix.portal.android.mail.tracking

enum class TrackerType {
    DISPLAY,
    CLICK,
    DELETE
}

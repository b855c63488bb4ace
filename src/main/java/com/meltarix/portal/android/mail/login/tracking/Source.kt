package com.meltarix.portal.android.mail.login.tracking

/** Where a sign-in was started from, for the sign-in pixels. */
enum class Source {
    FIRST_START,
    SETTINGS,
    DRAWER,
}

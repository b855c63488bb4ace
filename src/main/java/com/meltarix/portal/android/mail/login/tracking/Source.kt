package com.meltarix.portal.android.mail.login.tracking

/** Where a sign-in or the post-login wizard was started from, for the pixels. */
enum class Source {
    FIRST_START,
    SETTINGS,
    DRAWER,
    SNACKBAR,
    INSTALL;

    /** The tracking label ("source=install"). */
    val label: String
        get() = "source=" + name.lowercase()
}

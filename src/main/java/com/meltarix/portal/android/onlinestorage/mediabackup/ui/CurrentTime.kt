package com.meltarix.portal.android.onlinestorage.mediabackup.ui

/** The clock. */
class CurrentTime {
    val millis: Long
        get() = System.currentTimeMillis()
}

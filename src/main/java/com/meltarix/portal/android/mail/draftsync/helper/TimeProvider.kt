package com.meltarix.portal.android.mail.draftsync.helper

/** The time that draft sync stamps drafts with. */
interface TimeProvider {
    val currentTimeMillis: Long
}

class CurrentTimeProvider : TimeProvider {
    override val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

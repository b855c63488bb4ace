/*
 * Wraps the wall clock; the default getter rereads System.currentTimeMillis on every access.
 */
package com.meltarix.portal.android.mail.draftsync.helper

interface TimeProvider {
    val currentTimeMillis: Long
}

class CurrentTimeProvider : TimeProvider {
    override val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

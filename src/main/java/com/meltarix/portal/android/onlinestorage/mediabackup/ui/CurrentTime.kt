/*
 * Gives the wall-clock time in milliseconds since the epoch, read again on each access.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.ui

class CurrentTime {
    val millis: Long
        get() = System.currentTimeMillis()
}

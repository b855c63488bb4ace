/*
 * Lists the states an outbox mail goes through; fromInt maps an ordinal to a state, or null when
 * it is out of range.
 */
package com.meltarix.portal.android.mail.outboxsync.enums

enum class OutboxSyncState {
    PENDING,
    SENDING,
    ERROR,
    SENT;

    companion object {
        @JvmStatic
        fun fromInt(value: Int): OutboxSyncState? = values().getOrNull(value)
    }
}

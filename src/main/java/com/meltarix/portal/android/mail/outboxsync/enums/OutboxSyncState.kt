package com.meltarix.portal.android.mail.outboxsync.enums

/** Where an outbox mail is on its way out; stored by its ordinal. */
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

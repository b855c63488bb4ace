package com.meltarix.portal.util

/** Measures how long named phases have run since their start. */
class TimeTracker(private val timeProvider: TimeProvider) {
    private val starts = mutableMapOf<String, Long>()

    @Synchronized
    fun trackStart(name: String) {
        starts[name] = timeProvider.currentTimeMillis
    }

    /** Milliseconds since [name] started; 0 when it never did. */
    @Synchronized
    fun elapsed(name: String): Long = starts[name]?.let { timeProvider.currentTimeMillis - it } ?: 0L
}

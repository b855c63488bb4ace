package com.meltarix.portal.util

/** The current time, replaceable where a job depends on it. */
open class TimeProvider {
    open val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

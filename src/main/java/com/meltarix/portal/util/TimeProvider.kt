package com.meltarix.portal.util

open class TimeProvider {
    open val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

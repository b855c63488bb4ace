package com.meltarix.portal.util

open class MailListTimeProvider {
    open val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

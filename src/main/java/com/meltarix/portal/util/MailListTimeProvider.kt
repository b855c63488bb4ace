package com.meltarix.portal.util

/** The clock of the mail list. */
open class MailListTimeProvider {
    open val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}

package com.meltarix.portal.commands

import com.meltarix.portal.android.lib.commands.CommandException

/**
 * A failed server command. A permanent failure (the server refused the request) is not retried;
 * any other (no connection) is.
 */
open class QueueException @JvmOverloads constructor(
    message: String,
    val isPermanentFailure: Boolean = false,
    cause: Throwable? = null,
) : CommandException(message) {
    init {
        cause?.let { initCause(it) }
    }
}

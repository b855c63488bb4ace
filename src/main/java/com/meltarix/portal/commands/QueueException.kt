/*
 * Command failure that records whether it is permanent. It chains an optional cause through
 * initCause, since CommandException takes only a message.
 */
package com.meltarix.portal.commands

import com.meltarix.portal.android.lib.commands.CommandException

open class QueueException @JvmOverloads constructor(
    message: String,
    val isPermanentFailure: Boolean = false,
    cause: Throwable? = null,
) : CommandException(message) {
    init {
        cause?.let { initCause(it) }
    }
}

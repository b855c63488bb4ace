/*
 * A QueueException built from its message with a fixed second argument of true.
 */
package com.meltarix.portal.account

import com.meltarix.portal.commands.QueueException

class AccountUnavailableException(message: String) : QueueException(message, true)

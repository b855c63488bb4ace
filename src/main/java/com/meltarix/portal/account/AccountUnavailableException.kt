package com.meltarix.portal.account

import com.meltarix.portal.commands.QueueException

/** The account that a server call was asked for is not set up (or no server is set). */
class AccountUnavailableException(message: String) : QueueException(message, true)

package com.meltarix.portal.core.exception

/** A failed mail operation (sync, poll, attachment lookup). */
class MessagingException(message: String, cause: Throwable? = null) : Exception(message, cause)

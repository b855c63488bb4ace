/*
 * Checked exception for failed messaging operations; the cause is optional and null by default.
 */
package com.meltarix.portal.core.exception

class MessagingException(message: String, cause: Throwable? = null) : Exception(message, cause)

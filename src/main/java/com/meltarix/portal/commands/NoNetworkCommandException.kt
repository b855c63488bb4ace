/*
 * Exception that carries only a message, with no cause or extra state.
 */
package com.meltarix.portal.commands

class NoNetworkCommandException(message: String) : Exception(message)

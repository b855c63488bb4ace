package com.meltarix.portal.commands

/** A command that needs the network was asked for while the device is offline. */
class NoNetworkCommandException(message: String) : Exception(message)

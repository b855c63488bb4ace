package com.meltarix.portal.commands

/** The provider of the remote-configuration commands, handed to the login adapter. */
class CocosCommandProvider

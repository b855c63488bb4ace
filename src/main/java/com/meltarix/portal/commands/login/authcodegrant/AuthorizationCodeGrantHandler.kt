package com.meltarix.portal.commands.login.authcodegrant

/** The authorization-code sign-in, handed to the login adapter. */
class AuthorizationCodeGrantHandler

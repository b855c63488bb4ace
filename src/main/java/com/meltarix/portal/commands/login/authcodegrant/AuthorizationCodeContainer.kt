package com.meltarix.portal.commands.login.authcodegrant

/** The code of an authorization-code sign-in, with the redirect URI it was issued for. */
class AuthorizationCodeContainer(val code: String, val redirectUri: String)

/*
 * Pairs an authorization code with the redirect URI that is sent alongside it at sign-in.
 */
package com.meltarix.portal.commands.login.authcodegrant

class AuthorizationCodeContainer(val code: String, val redirectUri: String)

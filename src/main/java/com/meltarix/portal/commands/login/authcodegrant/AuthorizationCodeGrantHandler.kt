/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.meltarix.portal.commands.login.authcodegrant

class AuthorizationCodeGrantHandler

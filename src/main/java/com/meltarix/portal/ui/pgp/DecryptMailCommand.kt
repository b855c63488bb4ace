/*
 * Carries a mail id and a password for decryption.
 */
package com.meltarix.portal.ui.pgp

class DecryptMailCommand(val mailId: Long, val password: String)

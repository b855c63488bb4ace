package com.meltarix.portal.ui.pgp

/** The request to decrypt a PGP mail with the private key's password. */
class DecryptMailCommand(val mailId: Long, val password: String)

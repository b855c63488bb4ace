package com.meltarix.portal.ui.pgp

/** The request to decrypt the encrypted (PGP) mail [mailId] with the private-key [password]. */
class DecryptMailCommand(val mailId: Long, val password: String)

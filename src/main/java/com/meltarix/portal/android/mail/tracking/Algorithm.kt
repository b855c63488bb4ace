package com.meltarix.portal.android.mail.tracking

import java.security.MessageDigest

/** Digest algorithms for hashing ids before they go into a pixel. */
enum class Algorithm(val digestName: String) {
    SHA1("SHA-1")
}

/** The lower-case hex digest of this string's UTF-8 bytes. */
fun String.hash(algorithm: Algorithm): String =
    MessageDigest.getInstance(algorithm.digestName).digest(toByteArray())
        .joinToString("") { "%02x".format(it) }

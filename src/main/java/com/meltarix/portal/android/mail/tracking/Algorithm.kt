package com.meltarix.portal.android.mail.tracking

import java.security.MessageDigest

enum class Algorithm(val digestName: String) {
    SHA1("SHA-1")
}

fun String.hash(algorithm: Algorithm): String =
    MessageDigest.getInstance(algorithm.digestName).digest(toByteArray())
        .joinToString("") { "%02x".format(it) }

/*
 * Names the consent flags, the preferences file and the key format for storing consents per
 * account: key("u1", TracoFlag.TROP) gives "u1.TROP". The one-element arrays suit vararg callers
 * from Java.
 */
package com.meltarix.portal.consents

enum class TracoFlag {
    BRAIN,
    REACH,
    TROP,
    TGP,
    ADVERTISEMENT
}

class TracoUserConsentStorage {
    companion object {
        const val PREFERENCES_NAME = "traco_consents"

        @JvmField
        val brainFlags = arrayOf(TracoFlag.BRAIN)

        @JvmField
        val tropFlags = arrayOf(TracoFlag.TROP)

        @JvmField
        val tgpFlags = arrayOf(TracoFlag.TGP)

        @JvmField
        val advertisementFlags = arrayOf(TracoFlag.ADVERTISEMENT)

        @JvmStatic
        fun key(accountUuid: String, flag: TracoFlag) = "$accountUuid.$flag"
    }
}

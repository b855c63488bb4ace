package com.meltarix.portal.consents

/** A tracking-consent flag of an account. */
enum class TracoFlag {
    BRAIN,
    REACH,
    TROP,
    TGP,
    ADVERTISEMENT
}

/** Where the accounts' tracking consents are stored, and which flags each kind of tracking needs. */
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

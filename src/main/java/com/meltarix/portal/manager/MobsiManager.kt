/*
 * Holds a SHA-1 hash of the account uuid. Every other profile field is fixed at unknown or null.
 */
package com.meltarix.portal.manager

import com.meltarix.portal.android.mail.tracking.Algorithm
import com.meltarix.portal.android.mail.tracking.hash

class MobsiManager(accountUuid: String) {
    val hashedAccountId: String = accountUuid.hash(Algorithm.SHA1)
    val gender: Gender = Gender.UNKNOWN
    val age: Int? = null
    val addressCountryIso: String? = null
    val zipCode: String? = null
    val registeredSince: Long? = null

    enum class Gender(val shortForm: String) {
        /**
         * This is the only constant, and its short form is empty.
         */
        UNKNOWN("")
    }
}

package com.meltarix.portal.manager

import com.meltarix.portal.android.mail.tracking.Algorithm
import com.meltarix.portal.android.mail.tracking.hash

/**
 * The account's user profile for tracking. The app gets no profile data from its servers, so only
 * the hashed account id is known; the other values are unknown.
 */
class MobsiManager(accountUuid: String) {
    val hashedAccountId: String = accountUuid.hash(Algorithm.SHA1)
    val gender: Gender = Gender.UNKNOWN
    val age: Int? = null
    val addressCountryIso: String? = null
    val zipCode: String? = null
    val registeredSince: Long? = null

    enum class Gender(val shortForm: String) {
        UNKNOWN("")
    }
}

package com.meltarix.portal.consents

import android.content.Context

/** Answers from the stored tracking consents ([TracoUserConsentStorage]); a flag never stored is not opted in. */
class ConsentStatusProvider(context: Context) {
    private val preferences =
        context.getSharedPreferences(TracoUserConsentStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun areAllFlagsOptedIn(accountUuid: String, vararg flags: TracoFlag): Boolean =
        flags.all { preferences.getBoolean(TracoUserConsentStorage.key(accountUuid, it), false) }
}

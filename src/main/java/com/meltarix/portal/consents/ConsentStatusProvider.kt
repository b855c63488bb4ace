/*
 * Reads consents stored under TracoUserConsentStorage keys. A flag that was never stored counts as
 * refused, and passing no flags returns true.
 */
package com.meltarix.portal.consents

import android.content.Context

class ConsentStatusProvider(context: Context) {
    private val preferences =
        context.getSharedPreferences(TracoUserConsentStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun areAllFlagsOptedIn(accountUuid: String, vararg flags: TracoFlag): Boolean =
        flags.all { preferences.getBoolean(TracoUserConsentStorage.key(accountUuid, it), false) }
}

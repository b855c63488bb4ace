/*
 * Keeps one insertion deadline per account in the private inbox_ads preferences. Enabling the
 * timeout stores the current time plus the supplied length, and insertion is allowed again once
 * the clock reaches that deadline.
 */
package com.meltarix.portal.ads.inboxad

import android.content.Context

class InboxAdPreferences(context: Context, private val insertTimeoutMillis: () -> Long) {
    private val preferences = context.getSharedPreferences("inbox_ads", Context.MODE_PRIVATE)

    fun enableListInsertionTimeout(accountId: Long) {
        preferences.edit().putLong(KEY_TIMEOUT_UNTIL + accountId, System.currentTimeMillis() + insertTimeoutMillis()).apply()
    }

    /**
     * An account with no stored deadline reads 0, so insertion is allowed.
     */
    fun isListInsertionAllowed(accountId: Long) = System.currentTimeMillis() >= preferences.getLong(KEY_TIMEOUT_UNTIL + accountId, 0L)

    private companion object {
        const val KEY_TIMEOUT_UNTIL = "insertion_timeout_until_"
    }
}

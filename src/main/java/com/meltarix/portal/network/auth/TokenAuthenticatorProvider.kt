/*
 * Stores each account's access and refresh tokens in private shared preferences under
 * "<uuid>.access" and "<uuid>.refresh", e.g. "u1.access"; the getters return null when absent, and
 * storeTokens always writes both together.
 */
package com.meltarix.portal.network.auth

import android.content.Context

class TokenAuthenticatorProvider(context: Context) {
    private val store = context.getSharedPreferences("mail_tokens", Context.MODE_PRIVATE)

    fun storeTokens(accountUuid: String, accessToken: String, refreshToken: String) {
        store.edit().putString("$accountUuid.access", accessToken).putString("$accountUuid.refresh", refreshToken).apply()
    }

    fun getAccessToken(accountUuid: String): String? = store.getString("$accountUuid.access", null)

    fun getRefreshToken(accountUuid: String): String? = store.getString("$accountUuid.refresh", null)

    fun removeTokens(accountUuid: String) {
        store.edit().remove("$accountUuid.access").remove("$accountUuid.refresh").apply()
    }
}

/*
 * Hands out MailCommunicator instances: one cached per account and base URL for signed-in work,
 * and a new uncached one for sign-in, when no account may exist yet. Both read the base URL from
 * MailServerSetting; without one, the first throws and the second returns null.
 */
package com.meltarix.portal.network

import android.content.Context
import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.network.auth.TokenAuthenticatorProvider
import java.util.concurrent.ConcurrentHashMap

class MailCommunicatorProvider(
    private val context: Context,
    private val preferences: Preferences,
    private val tokenAuthenticatorProvider: TokenAuthenticatorProvider,
) {
    private val communicators = ConcurrentHashMap<String, MailCommunicator>()

    @Throws(AccountUnavailableException::class)
    fun getMailCommunicator(accountUuid: String?): MailCommunicator {
        val account = accountUuid?.let { preferences.getAccount(it) }
            ?: throw AccountUnavailableException("No account $accountUuid")
        val baseUrl = baseUrl() ?: throw AccountUnavailableException("No mail server set")
        // The key joins uuid and URL with a space, so after the server URL changes a new
        // communicator is built; getOrPut on a ConcurrentMap may run the factory twice under
        // contention but stores only one.
        return communicators.getOrPut("${account.uuid} $baseUrl") { MailCommunicator(baseUrl, account.uuid, tokenAuthenticatorProvider) }
    }

    fun getSignInCommunicator(accountUuid: String?): MailCommunicator? =
        baseUrl()?.let { MailCommunicator(it, accountUuid, tokenAuthenticatorProvider) }

    private fun baseUrl(): String? = MailServerSetting.getBaseUrl(context)
}

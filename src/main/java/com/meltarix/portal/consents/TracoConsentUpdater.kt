package com.meltarix.portal.consents

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.network.MailCommunicatorProvider

/** Fetches an account's tracking consents from the mail server into [TracoUserConsentStorage]. */
class TracoConsentUpdater(
    context: Context,
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) {
    private val storage = context.getSharedPreferences(TracoUserConsentStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Throws when the account is gone or the consents could not be loaded. */
    fun getTracoConsents(accountId: Long): Map<TracoFlag, Boolean> {
        val uuid = checkNotNull(preferences.getAccount(accountId)) { "No account $accountId" }.uuid
        val answer = mailCommunicatorProvider.getMailCommunicator(uuid).getConsents()
        val consents = checkNotNull(answer.body()?.takeIf { answer.isSuccessful }) { "Consents not loaded: ${answer.code()}" }
            .mapNotNull { (flag, given) -> TracoFlag.entries.firstOrNull { it.name == flag }?.let { it to given } }.toMap()
        storage.edit().apply { consents.forEach { (flag, given) -> putBoolean(TracoUserConsentStorage.key(uuid, flag), given) } }.apply()
        return consents
    }
}

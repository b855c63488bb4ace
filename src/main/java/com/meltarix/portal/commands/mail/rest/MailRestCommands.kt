/*
 * Shared helpers for REST commands. communicatorOf picks the account's communicator from the
 * application component. callServer runs a call, turning a RequestException into a retryable
 * QueueException and any non-2xx response into a permanent one, such as "Mail ids: refused (500)".
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicator
import retrofit2.Response

internal fun communicatorOf(accountUuid: String?): MailCommunicator =
    ComponentProvider.getApplicationComponent().mailCommunicatorProvider.getMailCommunicator(accountUuid)

internal fun <T> callServer(what: String, call: () -> Response<T>): Response<T> {
    val response = try {
        call()
    } catch (e: RequestException) {
        throw QueueException("$what: no connection", false, e)
    }
    if (!response.isSuccessful) throw QueueException("$what: refused (${response.code()})", true)
    return response
}

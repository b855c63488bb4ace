/*
 * Fetches an account's per-folder total and unread counts from the server, as a map keyed by
 * string.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.commands.QueueException

class VirtualFolderCountHelper(private val mailCommunicatorProvider: MailCommunicatorProvider) {

    @Throws(CommandException::class)
    fun requestMessageCounts(account: Account): Map<String, VirtualFolderCounts> {
        val response = try {
            mailCommunicatorProvider.getMailCommunicator(account.uuid).getFolderCounts()
        } catch (e: RequestException) {
            // A failed request is rethrown as a QueueException with false; a refused response, or
            // a successful one with no body, throws with true and the response code in the
            // message.
            throw QueueException("Folder counts: no connection", false, e)
        }
        return response.body()?.takeIf { response.isSuccessful }
            ?: throw QueueException("Folder counts: refused (${response.code()})", true)
    }
}

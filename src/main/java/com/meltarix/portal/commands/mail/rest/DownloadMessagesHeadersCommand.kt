/*
 * Fetches one page of mail headers for a folder through callServer, passing count, conditions and
 * revision through unchanged, nulls included. A successful response with no body becomes a
 * permanent QueueException, as do refusals; a lost connection stays retryable.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.network.responses.MailListResponse

class DownloadMessagesHeadersCommand(
    private val accountUuid: String,
    private val folderId: String,
    private val count: Int?,
    private val conditions: List<String>?,
    private val revision: String?,
) : Command<MailListResponse> {
    override fun doCommand(): MailListResponse =
        callServer("Mail headers") { communicatorOf(accountUuid).getMailHeaders(folderId, count, conditions, revision) }
            .body() ?: throw QueueException("Mail headers: empty answer", true)
}

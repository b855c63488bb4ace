/*
 * Fetches the mail ids of a folder through callServer, optionally after a date and from a
 * revision. A successful answer with no body is a permanent QueueException, so callers never
 * receive a null result.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.network.responses.MailIdsResponse

class GetMessagesIdsCommand(
    private val accountUuid: String,
    private val folderId: String,
    private val afterDate: Long?,
    private val revision: String?,
) : Command<MailIdsResponse> {
    override fun doCommand(): MailIdsResponse =
        callServer("Mail ids") { communicatorOf(accountUuid).getMailIds(folderId, afterDate, revision) }
            .body() ?: throw QueueException("Mail ids: empty answer", true)
}

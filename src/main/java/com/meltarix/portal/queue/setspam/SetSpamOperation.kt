/*
 * Queued operation that marks mails as spam or not spam by moving them on the server to the
 * account's spam folder or its inbox. The target folder id is looked up when the command is built.
 */
package com.meltarix.portal.queue.setspam

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.MailServerOperation
import com.meltarix.portal.queue.MailsOperationData

class SetSpamOperationData(accountId: Long, mailIds: List<Long>, mailUris: List<String>, val isSpam: Boolean) :
    MailsOperationData(accountId, mailIds, mailUris)

class SetSpamOperation(
    data: SetSpamOperationData,
    private val messageDispatcher: AppMessageDispatcher,
    private val folderRepository: FolderRepository,
    mailProviderClient: MailProviderClient,
    preferences: Preferences,
    private val commandsProvider: CommandsProvider,
    private val virtualFolderCountHelper: VirtualFolderCountHelper,
) : MailServerOperation<SetSpamOperationData>(data, preferences) {

    override fun serverCommand(account: Account): CompletableCommand {
        // If there is no folder of that type, the CommandException is thrown inside the base try,
        // so onExecute returns RETRY, with no network wait because the exception has no
        // IOException cause.
        val target = folderRepository.getFolderId(account.id, if (data.isSpam) SPAM else INBOX)
            ?: throw CommandException("No target folder")
        // Reuses the move command, with the local id of the folder that was found.
        return commandsProvider.getMoveMailsRestCommand(account.uuid, data.mailUris, target)
    }

    override val type: OperationType
        get() = MailOperations.SET_SPAM

    private companion object {
        const val INBOX = 0
        const val SPAM = 5
    }
}

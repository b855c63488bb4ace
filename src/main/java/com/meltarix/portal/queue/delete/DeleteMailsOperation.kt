/*
 * Queued operation that deletes mails on the server by their uris and, once the server has
 * accepted the deletion, deletes the same mails locally by id. Account lookup and the mapping of
 * results come from the mail server operation base.
 */
package com.meltarix.portal.queue.delete

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.MailServerOperation
import com.meltarix.portal.queue.MailsOperationData

/**
 * A type of its own with no extra fields.
 */
class DeleteMailsOperationData(accountId: Long, mailIds: List<Long>, mailUris: List<String>) :
    MailsOperationData(accountId, mailIds, mailUris)

class DeleteMailsOperation(
    data: DeleteMailsOperationData,
    private val messageDispatcher: AppMessageDispatcher,
    private val folderRepository: FolderRepository,
    private val mailRepository: MailRepository,
    mailProviderClient: MailProviderClient,
    private val commandsProvider: CommandsProvider,
    private val inboxAdDeleter: InboxAdDeleter,
    preferences: Preferences,
    private val virtualFolderCountHelper: VirtualFolderCountHelper,
) : MailServerOperation<DeleteMailsOperationData>(data, preferences) {

    /**
     * The command gets the account uuid and the server uris; the local ids are not sent.
     */
    override fun serverCommand(account: Account): CompletableCommand = commandsProvider.getDeleteMailsRestCommand(account.uuid, data.mailUris)

    /**
     * Local rows are deleted only on SUCCESS; the result is passed on unchanged in every case.
     */
    public override fun onExecute(): OperationResult =
        super.onExecute().also { if (it is OperationResult.SUCCESS) mailRepository.deleteMailsByIds(data.mailIds) }

    override val type: OperationType
        get() = MailOperations.DELETE
}

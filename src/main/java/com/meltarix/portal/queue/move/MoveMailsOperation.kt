/*
 * Queued operation that moves mails on the server into a target folder, given the mails' uris and
 * the target's local folder id. Unlike delete, it keeps the base onExecute, so nothing local
 * changes after the server call.
 */
package com.meltarix.portal.queue.move

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.MailServerOperation
import com.meltarix.portal.queue.MailsOperationData

/**
 * The target is a local folder id, passed to the server command as it is.
 */
class MoveMailsOperationData(accountId: Long, mailIds: List<Long>, mailUris: List<String>, val targetFolderId: Long) :
    MailsOperationData(accountId, mailIds, mailUris)

class MoveMailsOperation(
    data: MoveMailsOperationData,
    private val messageDispatcher: AppMessageDispatcher,
    private val commandsProvider: CommandsProvider,
    mailProviderClient: MailProviderClient,
    private val folderRepository: FolderRepository,
    preferences: Preferences,
    private val virtualFolderCountHelper: VirtualFolderCountHelper,
) : MailServerOperation<MoveMailsOperationData>(data, preferences) {

    /**
     * Only the uris and the target id reach the command; the mail ids aren't used here.
     */
    override fun serverCommand(account: Account) =
        commandsProvider.getMoveMailsRestCommand(account.uuid, data.mailUris, data.targetFolderId)

    override val type: OperationType
        get() = MailOperations.MOVE
}

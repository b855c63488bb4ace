/*
 * Queued operation that sets one named flag to true or false on mails on the server. Its data adds
 * the flag name and value to the shared mail data, and the command receives them as a map with one
 * entry.
 */
package com.meltarix.portal.queue.setflag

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
 * The enqueuer passes "flagged" with the star state, or "seen" with the read state.
 */
class SetFlagOperationData(accountId: Long, mailIds: List<Long>, mailUris: List<String>, val flag: String, val value: Boolean) :
    MailsOperationData(accountId, mailIds, mailUris)

class SetFlagOperation(
    data: SetFlagOperationData,
    private val messageDispatcher: AppMessageDispatcher,
    mailProviderClient: MailProviderClient,
    private val folderRepository: FolderRepository,
    private val commandsProvider: CommandsProvider,
    preferences: Preferences,
    private val virtualFolderCountHelper: VirtualFolderCountHelper,
) : MailServerOperation<SetFlagOperationData>(data, preferences) {

    /**
     * One flag per operation, so changing several flags takes several operations.
     */
    override fun serverCommand(account: Account) =
        commandsProvider.getSetFlagsRestCommand(account.uuid, data.mailUris, mapOf(data.flag to data.value))

    override val type: OperationType
        get() = MailOperations.SET_FLAG
}

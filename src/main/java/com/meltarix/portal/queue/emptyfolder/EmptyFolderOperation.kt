/*
 * Empties a mail folder on the server as a queued operation, hiding that folder's messages locally
 * first. preQueueStep marks each message the provider returns for the folder as hidden. onExecute
 * then sends one REST command that deletes all mails for the account and folder type. onError
 * unhides the same messages and publishes an error to the mail list, but only when the result is
 * FAILED. The hidden flag is the state shared across these steps: it stays set after SUCCESS and
 * RETRY, and only a FAILED result clears it.
 */
package com.meltarix.portal.queue.emptyfolder

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.event.stream.AppMessageLocation
import com.meltarix.portal.event.stream.ErrorAppMessageTemplate
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.OperationHelper

import de.web.mobile.android.mail.R

import timber.log.Timber

class EmptyFolderOperation(
    data: EmptyFolderOperationData,
    private val messageDispatcher: AppMessageDispatcher,
    private val commandsProvider: CommandsProvider,
    private val mailProviderClient: MailProviderClient
) : Operation<EmptyFolderOperationData>(data) {
    override fun preQueueStep() {
        // Runs before the operation is queued, so the messages are hidden before the delete
        // reaches the server. onError repeats this exact query to undo it, so both calls must keep
        // the same arguments.
        val messages = mailProviderClient.getMails(data.sourceFolderId, data.accountId, false, true)
        val messageIds = messages.map { it.id }.toLongArray()
        mailProviderClient.setMessageHidden(messageIds, 1)
    }

    /**
     * Only QueueException is turned into a result here; a CommandException thrown by doCommand
     * propagates to the caller unchanged.
     */
    @Throws(CommandException::class)
    public override fun onExecute(): OperationResult {
        var result: OperationResult
        try {
            // folder types whose contents may be emptied
            if (data.folderType == 5 || data.folderType == 3) {
                // The command gets only accountId and folderType; sourceFolderId is used solely
                // for the local hide and unhide queries.
                commandsProvider.getDeleteAllMailsInFolderRestCommand(data.accountId, data.folderType)
                    .doCommand()
                result = OperationResult.SUCCESS()
            } else {
                // Any other type fails without sending a request, and this FAILED result also
                // passes the check onError makes before unhiding.
                result = OperationResult.FAILED("Could delete mails because of wrong folder type")
            }
        } catch (exception: QueueException) {
            // Permanent failures end the operation. Other QueueExceptions return RETRY, with a
            // scheduling flag that OperationHelper.shouldScheduleForInternet computes from the
            // exception.
            result = if (exception.isPermanentFailure) {
                OperationResult.FAILED("Could delete mails", exception)
            } else {
                OperationResult.RETRY(
                    "Could delete mails currently will retry",
                    exception, OperationHelper.shouldScheduleForInternet(exception)
                )
            }
        }
        return result
    }

    override fun onError(operationResult: OperationResult) {
        Timber.i(operationResult.exception, "Operation failed")
        // Only FAILED restores visibility, so the messages stay hidden while a retry is still
        // pending.
        if (operationResult is OperationResult.FAILED) {
            val messages = mailProviderClient.getMails(data.sourceFolderId, data.accountId, false, true)
            val messageIds = messages.map { it.id }.toLongArray()
            mailProviderClient.setMessageHidden(messageIds, 0)
            // The exception type picks the text. A QueueException, as from the permanent-failure
            // branch, shows the server-error string. Anything else, including the
            // wrong-folder-type FAILED that carries no exception, shows the network-error string.
            if (operationResult.exception is QueueException) {
                messageDispatcher.publishTemplatedError(
                    data.accountId, AppMessageLocation.MAIL_LIST, ErrorAppMessageTemplate(
                        1, R.plurals.operation_queue_subject_folder, R.plurals.operation_queue_operation_empty,
                        R.string.operation_queue_server_error,
                        R.string.operation_queue_user_action_retry_later
                    )
                )
            } else {
                messageDispatcher.publishTemplatedError(
                    data.accountId, AppMessageLocation.MAIL_LIST, ErrorAppMessageTemplate(
                        1, R.plurals.operation_queue_subject_folder, R.plurals.operation_queue_operation_empty,
                        R.string.operation_queue_network_error,
                        R.string.operation_queue_user_action_retry_later
                    )
                )
            }
        }
    }

    override val type: OperationType
        get() = MailOperations.EMPTY_FOLDER
}

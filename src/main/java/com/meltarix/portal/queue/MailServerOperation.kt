/*
 * Base for queued operations that run one server command for mails of one account and turn its
 * outcome into a queue result. Subclasses give the data and the command; onExecute finds the
 * account, runs the command, and maps exceptions to a failure or a retry.
 */
package com.meltarix.portal.queue

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.commands.QueueException
import timber.log.Timber

/**
 * The same mails twice: local ids for the database and server uris for commands.
 */
abstract class MailsOperationData(val accountId: Long, val mailIds: List<Long>, val mailUris: List<String>) : OperationData()

abstract class MailServerOperation<T : MailsOperationData>(
    data: T,
    private val preferences: Preferences,
) : Operation<T>(data) {

    protected abstract fun serverCommand(account: Account): CompletableCommand

    public override fun onExecute(): OperationResult {
        // A missing account fails at once, with no retry, because no command can be built for it.
        val account = preferences.getAccount(data.accountId) ?: return OperationResult.FAILED("Account is null")
        return try {
            serverCommand(account).doCommand()
            OperationResult.SUCCESS()
        } catch (e: QueueException) {
            // A permanent refusal fails for good; anything else retries, waiting for a network
            // when an IOException is in the cause chain.
            if (e.isPermanentFailure) OperationResult.FAILED("Refused by the server", e)
            else OperationResult.RETRY("No connection, will retry", e, OperationHelper.shouldScheduleForInternet(e))
        } catch (e: CommandException) {
            OperationResult.RETRY("Failed, will retry", e, OperationHelper.shouldScheduleForInternet(e))
        }
    }

    override fun onError(operationResult: OperationResult) {
        Timber.w(operationResult.exception, "Operation %s failed", type)
    }
}

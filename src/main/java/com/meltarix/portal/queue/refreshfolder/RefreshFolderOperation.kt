/*
 * Queued operation that syncs one folder of an account from the server. It extends the plain
 * operation base rather than the mail server one, so it does its own account and folder lookups
 * and maps failures itself.
 */
package com.meltarix.portal.queue.refreshfolder

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.OperationHelper

class RefreshFolderOperationData(val accountId: Long, val folderId: Long) : OperationData()

class RefreshFolderOperation(
    data: RefreshFolderOperationData,
    private val preferences: Preferences,
    private val mailSyncer: MailSyncer,
    private val folderProviderClient: FolderProviderClient,
) : Operation<RefreshFolderOperationData>(data) {

    public override fun onExecute(): OperationResult {
        val account = preferences.getAccount(data.accountId) ?: return OperationResult.FAILED("Account is null")
        // A missing account or folder fails with no retry.
        val folder = folderProviderClient.getMailFolder(data.folderId) ?: return OperationResult.FAILED("Folder is null")
        return try {
            mailSyncer.sync(account, folder)
            OperationResult.SUCCESS()
        } catch (e: CommandException) {
            // Every CommandException is retried, with no permanent case; the retry waits for a
            // network when the cause chain holds an IOException.
            OperationResult.RETRY("Could not refresh the folder", e, OperationHelper.shouldScheduleForInternet(e))
        }
    }

    override val type: OperationType
        get() = MailOperations.REFRESH_FOLDER
}

/*
 * Loads further mails for a folder. It looks up the stored folder row by the view folder's id and
 * hands the account and that row to MailSyncer.loadMore. A row missing from the database throws
 * CommandException, so loadMore is never reached.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.Folder

class LoadMoreMailsRestCommand(
    private val mailSyncer: MailSyncer,
    private val account: Account,
    private val folderRepository: FolderRepository,
    private val folder: Folder,
    private val isUnifiedInbox: Boolean,
) : CompletableCommand {
    override fun doCommand() {
        val entity = ComponentProvider.getApplicationComponent().folderDao.getByIdNotSuspend(folder.folderId)
            ?: throw CommandException("No folder ${folder.folderId}")
        mailSyncer.loadMore(account, entity)
    }
}

/*
 * Refreshes one folder by running the mail syncer on it. A CommandException from the sync becomes
 * a MessagingException that names the folder id and keeps the original as its cause.
 */
package com.meltarix.portal.core.controller.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.core.exception.MessagingException
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.database.orm.MailFolder

class RestNonPersistedCommandsExecutor(private val mailSyncer: MailSyncer) {

    @Throws(MessagingException::class)
    fun refreshFolder(account: Account, folder: MailFolder) {
        try {
            mailSyncer.sync(account, folder)
        } catch (e: CommandException) {
            throw MessagingException("Refreshing folder ${folder.id} failed", e)
        }
    }
}

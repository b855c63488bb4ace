package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.injection.ComponentProvider

/** Stores the share of the account's mail quota that its mails use, as the account info gives it. */
class GetMailQuotaCommand(private val accountId: Long) : CompletableCommand {
    override fun doCommand() {
        val preferences = ComponentProvider.getApplicationComponent().preferences
        val account = preferences.getAccount(accountId) ?: throw CommandException("No account $accountId")
        val quota = callServer("Account info") { communicatorOf(account.uuid).getAccountInfo() }.body()?.quota?.takeIf { it.total > 0 } ?: return
        account.setMailStorageFullPercentage(quota.used.toFloat() / quota.total)
        account.save(preferences, true)
    }
}

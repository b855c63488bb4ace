/*
 * Reads the account's spam mode from the server and saves it on the account. A missing account
 * throws CommandException before any call is made.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.lib.commands.CompletableCommand
import com.meltarix.portal.core.restmail.SpamSetting
import com.meltarix.portal.injection.ComponentProvider

class GetSpamSettingCommand(private val accountId: Long) : CompletableCommand {
    override fun doCommand() {
        val preferences = ComponentProvider.getApplicationComponent().preferences
        val account = preferences.getAccount(accountId) ?: throw CommandException("No account $accountId")
        val mode = callServer("Spam setting") { communicatorOf(account.uuid).getSpamSetting() }.body()?.mode
        // Matches the server string exactly to a constant name. A missing body or an unknown
        // string stores null, replacing any earlier mode.
        account.spamSettingMode = SpamSetting.SpamMode.values().firstOrNull { it.name == mode }
        account.save(preferences, true)
    }
}

/*
 * Renames the account's sender on the server, then saves the new name locally. callServer throws
 * on any failure, so the local name changes only after the server has accepted it.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.injection.ComponentProvider

class ChangeServerSideIdentitiesCommand(private val account: Account, private val newName: String) : Command<Boolean> {
    override fun doCommand(): Boolean {
        callServer("Sender name") { communicatorOf(account.uuid).changeName(newName) }
        account.name = newName
        account.save(ComponentProvider.getApplicationComponent().preferences, true)
        return true
    }
}

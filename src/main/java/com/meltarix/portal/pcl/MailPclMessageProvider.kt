/*
 * Reads the first stored PCL message for an account at a screen location, and adds received PCL
 * messages to a provider.
 */
package com.meltarix.portal.pcl

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.util.Optional

enum class PclLocation {
    MAIL_LIST,
    ORDERS,
}

class MailPclMessageProvider(
    val pclProvider: PCLProvider,
    val mailPclActionExecutor: PCLActionExecutor,
    private val preferences: Preferences,
) {
    fun loadPclFromLocalDatabase(accountId: Long, location: PclLocation): Optional<PCLMessage> {
        // An unknown account id gives a null uuid, which is passed to getMessages as it is.
        val uuid = preferences.getAccount(accountId)?.uuid
        return Optional.ofNullable(pclProvider.getMessages(uuid, location.name).firstOrNull())
    }
}

class PclHandler(private val pclProvider: () -> PCLProvider) {
    /**
     * The supplier is called once per apply, even for an empty list, and every message in the
     * batch goes to that one provider.
     */
    fun apply(messages: List<PCLMessage>) = messages.forEach(pclProvider()::addMessage)
}

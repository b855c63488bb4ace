package com.meltarix.portal.pcl

import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider
import com.meltarix.android.pcl.ui.PCLActionExecutor
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.util.Optional

/** Where in the app a promotional message may show. */
enum class PclLocation {
    MAIL_LIST,
    ORDERS,
}

/** The mail module's promotional messages (PCL): the first open message of an account at a location. */
class MailPclMessageProvider(
    val pclProvider: PCLProvider,
    val mailPclActionExecutor: PCLActionExecutor,
    private val preferences: Preferences,
) {
    fun loadPclFromLocalDatabase(accountId: Long, location: PclLocation): Optional<PCLMessage> {
        val uuid = preferences.getAccount(accountId)?.uuid
        return Optional.ofNullable(pclProvider.getMessages(uuid, location.name).firstOrNull())
    }
}

/** Applies the promotional messages that the remote configuration delivers. */
class PclHandler(private val pclProvider: () -> PCLProvider) {
    fun apply(messages: List<PCLMessage>) = messages.forEach(pclProvider()::addMessage)
}

package com.meltarix.portal.android.onlinestorage.advertising.attentionmessage

/** Decides which attention messages the module may show. */
class AttentionMessagesManager(private val store: AttentionMessageStore) {
    /** Only the messages that the remote app settings list are enabled. */
    fun applyRemoteConfiguration(enabledMessageIds: List<Int>) {
        store.enabledMessageIds = enabledMessageIds
    }
}

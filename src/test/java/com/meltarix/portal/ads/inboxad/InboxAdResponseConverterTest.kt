/*
 * Runs four responses through the converter: a complete email ad, one without a sender, one
 * without a content URL, and a Google ad with an email fallback.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.model.MessageType
import org.junit.Assert.assertEquals
import org.junit.Test

class InboxAdResponseConverterTest {

    @Test
    fun invalidAdsAreDroppedAndPlaceholdersFollowTheirFallback() {
        val responses = listOf(
            InboxAdResponse(position = 1, sender = "Shop", subject = "Sale", contentUrl = "https://ads.example.org/1"),
            InboxAdResponse(position = 2, subject = "No sender", contentUrl = "https://ads.example.org/2"),
            InboxAdResponse(position = 3, sender = "Shop", subject = "No content"),
            InboxAdResponse(
                position = 4, type = "google", contentUrl = "https://ads.example.org/3",
                fallback = InboxAdResponse(sender = "Other shop", subject = "Fallback", contentUrl = "https://ads.example.org/4"),
            ),
        )

        val rows = InboxAdResponseConverter().convertInboxAdResponses(responses, "account")

        // The two incomplete ads give no rows. The Google ad gives two rows, its fallback first
        // and then itself, and its own row's subject is Google.
        assertEquals(listOf("Sale", "Fallback", "Google"), rows.map { it.subject })
        // The fallback takes its parent's position 4, since the fallback response has none of its
        // own.
        assertEquals(listOf(1, 4, 4), rows.map { it.position })
        // Only the row made from the fallback is flagged isFallback.
        assertEquals(listOf(false, true, false), rows.map { it.isFallback })
        assertEquals(MessageType.GOOGLE, rows.last().type)
    }
}

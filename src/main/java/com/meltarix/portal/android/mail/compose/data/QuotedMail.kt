/*
 * The quote of a stored mail for an answer: its ids, the quote HTML with insertion points, and the
 * kind of answer.
 */
package com.meltarix.portal.android.mail.compose.data

import com.meltarix.portal.android.mail.compose.helper.InsertableHtmlContent

enum class QuotedMailAction {
    REPLY,
    REPLY_ALL,
    FORWARD,
}

data class QuotedMail(
    val mailId: Long,
    val itemUri: String,
    val quotedBody: InsertableHtmlContent,
    val quotedMailAction: QuotedMailAction,
)

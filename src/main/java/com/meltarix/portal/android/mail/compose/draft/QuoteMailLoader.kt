/*
 * Builds the quoted part of a new message from a stored mail. loadMailEntity makes sure the mail
 * has a local body file, fetching it through MailBodyLoader if needed. quoteMail then reads that
 * file, wraps the body with a reply header and blockquote via InsertableHtmlContent, and packs it
 * into a QuotedMail with the trimmed remote uid.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.compose.R
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.compose.data.QuotedMailAction
import com.meltarix.portal.android.mail.compose.helper.DateTimeFormatter
import com.meltarix.portal.android.mail.compose.helper.HtmlMailBuilder
import com.meltarix.portal.android.mail.compose.helper.InsertableHtmlContent
import com.meltarix.portal.android.mail.compose.helper.InsertionHelper
import com.meltarix.portal.android.mail.compose.helper.StringProvider
import com.meltarix.portal.android.mail.compose.helper.WebUrlPattern
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.net.URI
import org.apache.commons.io.IOUtils

@Suppress("TooManyFunctions")
class QuoteMailLoader(
    private val mailDatabase: MailDatabase,
    private val webUrlPattern: WebUrlPattern,
    private val stringProvider: StringProvider,
    private val dateTimeFormatter: DateTimeFormatter,
    private val mailBodyLoader: MailBodyLoader
) {

    fun loadQuotedMail(mailId: Long, quotedMailAction: QuotedMailAction): Single<QuotedMail> {
        return loadMailEntity(mailId)
            .map { quoteMail(it, mailId, quotedMailAction) }
    }

    /**
     * A stored row with bodyUri set is used as is; otherwise the body is downloaded, which yields
     * a freshly loaded row.
     */
    fun loadMailEntity(mailId: Long): Single<MailEntity> {
        return Single
            .fromCallable { mailDatabase.mailDao().getMail(mailId) }
            .flatMap {
                if (it.bodyUri != null) {
                    Single.fromCallable { it }
                } else {
                    mailBodyLoader.loadMailBody(mailId)
                }
            }
    }

    fun quoteMail(
        mailEntity: MailEntity,
        mailId: Long,
        quotedMailAction: QuotedMailAction,
        messageBody: String? = null
    ): QuotedMail {
        @Suppress("FoldInitializerAndIfToElvis")
        val actualMessageBody = if (messageBody == null) {
            val uri = URI.create(mailEntity.bodyUri!!.replace("file:///", "file:/"))
            val file = File(uri)
            FileInputStream(file).use { IOUtils.toString(it, "UTF-8") }
        } else {
            messageBody
        }

        // Strips the ../../Mail/ prefix, e.g. ../../Mail/INBOX/7 becomes INBOX/7.
        val itemUri = mailEntity.remoteMailUid.replace("../../Mail/", "")
        val quotedBody = quoteHtmlMail(mailEntity, actualMessageBody)
        return QuotedMail(mailId, itemUri, quotedBody, quotedMailAction)
    }

    private fun quoteHtmlMail(mailEntity: MailEntity, messageBody: String): InsertableHtmlContent {
        // The returned content object receives the header and footer inserted below and is
        // returned as the quoted body.
        val content = InsertionHelper.findInsertionPoints(messageBody)

        val builder = StringBuilder(512)
            .append("<div class=\"mail_android_quote\" style=\"" + "line-height: 1; padding: 0.3em\">")

        // Date and time both come from internalDate, joined by a comma.
        val formattedDate = dateTimeFormatter.formatToDate(mailEntity.internalDate) + ", " +
            dateTimeFormatter.formatToTime(mailEntity.internalDate)
        val formattedSender = mailEntity.from
        val headerTemplate = stringProvider.getString(R.string.compose_reply_header_fmt)
        // A trailing newline is cut from the template, which is then filled with the date first
        // and the sender second.
        val header = String.format(
            headerTemplate.replace("\n$".toRegex(), ""),
            formattedDate,
            formattedSender
        )
        // Linkify is off, so URLs and addresses in the header stay plain text.
        val htmlHeader = HtmlMailBuilder(webUrlPattern)
            .setText(header)
            .shouldLinkify(false)
            .build()

        // This opens a div and a blockquote and leaves both unclosed; the footer below closes
        // them, so the two strings must stay paired.
        content.insertIntoQuotedHeader(
            builder.append(htmlHeader)
                .append(
                    "<blockquote class=\"gmail_quote\" " +
                        "style=\"margin: 0.8ex 0pt 0pt 0.8ex; " +
                        "border-left: 1px solid rgb(204, 204, 204); padding-left: 1ex;\">\n"
                ).toString()
        )

        content.insertIntoQuotedFooter("</blockquote></div>")

        return content
    }
}

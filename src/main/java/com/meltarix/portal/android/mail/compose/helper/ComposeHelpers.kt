/*
 * Helpers for writing a mail. The first two are thin Context wrappers for string resources and for
 * the locale's date and time formats. HtmlMailBuilder escapes plain text and links web addresses.
 * InsertionHelper finds the body element's bounds in an HTML document and wraps them in
 * InsertableHtmlContent, which gathers header and footer text and splices it in when turned into a
 * string.
 */
package com.meltarix.portal.android.mail.compose.helper

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import androidx.annotation.StringRes
import java.util.Date
import java.util.regex.Pattern

class StringProvider(private val context: Context) {
    fun getString(@StringRes resId: Int): String = context.getString(resId)
}

class DateTimeFormatter(private val context: Context) {
    fun formatToDate(time: Long): String = android.text.format.DateFormat.getDateFormat(context).format(Date(time))

    fun formatToTime(time: Long): String = android.text.format.DateFormat.getTimeFormat(context).format(Date(time))
}

/** The pattern of web addresses that plain text turns into links. */
class WebUrlPattern(val pattern: Pattern = Patterns.WEB_URL)

/** Turns plain text into HTML: escaped, line breaks kept, web addresses linked when asked. */
class HtmlMailBuilder(private val webUrlPattern: WebUrlPattern) {
    private var text = ""
    private var linkify = true

    fun setText(text: String) = apply { this.text = text }

    fun shouldLinkify(linkify: Boolean) = apply { this.linkify = linkify }

    /**
     * The text between matches is escaped, and each match becomes an anchor whose href and label
     * are the escaped match. Then the rest is escaped. With linkify false the loop never runs, so
     * the whole text is only escaped. Finally each newline gets a "<br>" in front of it.
     */
    fun build(): String {
        val html = StringBuilder()
        val matcher = webUrlPattern.pattern.matcher(text)
        var start = 0
        while (linkify && matcher.find()) {
            html.append(TextUtils.htmlEncode(text.substring(start, matcher.start())))
            val url = TextUtils.htmlEncode(matcher.group())
            html.append("<a href=\"$url\">$url</a>")
            start = matcher.end()
        }
        html.append(TextUtils.htmlEncode(text.substring(start)))
        return html.toString().replace("\n", "<br>\n")
    }
}

/** An HTML document with the points where a quote's header and footer go. */
class InsertableHtmlContent(private val html: String, private val headerPoint: Int, private val footerPoint: Int) {
    private var header = ""
    private var footer = ""

    fun insertIntoQuotedHeader(content: String) {
        header += content
    }

    fun insertIntoQuotedFooter(content: String) {
        // Footers are prepended, so a later footer lands in front of earlier ones, while headers
        // append in call order.
        footer = content + footer
    }

    /**
     * Needs 0 ≤ headerPoint ≤ footerPoint ≤ html length, else substring throws. For example,
     * "<body>Q</body>" with points 6 and 7 and header "A" gives "<body>AQ</body>".
     */
    override fun toString() =
        html.substring(0, headerPoint) + header + html.substring(headerPoint, footerPoint) + footer + html.substring(footerPoint)
}

object InsertionHelper {
    private val BODY_START = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE)
    private val BODY_END = Pattern.compile("</body\\s*>", Pattern.CASE_INSENSITIVE)

    /** Inside the body element when there is one, else around the whole text. */
    @JvmStatic
    fun findInsertionPoints(html: String): InsertableHtmlContent {
        val start = BODY_START.matcher(html).let { if (it.find()) it.end() else 0 }
        // The end tag is searched for only from start onward. Without one, the footer point is the
        // very end.
        val end = BODY_END.matcher(html).let { if (it.find(start)) it.start() else html.length }
        return InsertableHtmlContent(html, start, end)
    }
}

/*
 * Describes the feedback prompts. Each FeedbackType bundles a preference key, three string
 * resources, and campaign and variant labels, and FeedbackProvider is the hook that starts
 * feedback for one type.
 */
package com.meltarix.portal.android.mail.feedbackdialog

import androidx.annotation.StringRes
import com.meltarix.portal.mail.maillist.R

enum class FeedbackType(
    val prefKey: String,
    @StringRes val titleResId: Int,
    @StringRes val subtitleResId: Int,
    @StringRes val textFieldLabelResId: Int,
    val campaign: String,
    val variant: String,
) {
    ONE_INBOX(
        "feedback_dialog_one_inbox_shown",
        R.string.feedback_one_inbox_title,
        R.string.feedback_one_inbox_subtitle,
        R.string.feedback_one_inbox_label,
        "oneinbox",
        "userclick",
    ),
    NEWSLETTER_WEBVIEW(
        "feedback_dialog_newsletter_webview_shown",
        R.string.feedback_newsletter_title,
        R.string.feedback_newsletter_subtitle,
        R.string.feedback_newsletter_label,
        "newsletterwebview",
        "userclick",
    ),
}

/**
 * Pairs a feedback type with whether it may be shown.
 */
data class FeedbackEventContent(val canShow: Boolean, val feedbackType: FeedbackType)

interface FeedbackProvider {
    fun onGiveFeedback(feedbackType: FeedbackType)
}

/*
 * Builds a SENDTO intent to a mailto URI of the feedback address from resources, with the subject
 * and the given text filled in.
 */
package com.meltarix.portal.ui.compose

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.mail.maillist.R

class MailFeedbackIntentHelper {
    fun getFeedbackIntent(context: Context, feedbackText: String): Intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_mail_address)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_action))
            .putExtra(Intent.EXTRA_TEXT, feedbackText)
}

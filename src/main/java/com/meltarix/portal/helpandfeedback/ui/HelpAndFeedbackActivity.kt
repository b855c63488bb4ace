/*
 * Preference-style screen that shows the help text with the feedback address filled in; getIntent
 * builds the explicit intent that opens it.
 */
package com.meltarix.portal.helpandfeedback.ui

import android.content.Context
import android.content.Intent
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

class HelpAndFeedbackActivity : SimplePreferenceActivity() {
    override fun text() = getString(R.string.help_text, getString(R.string.feedback_mail_address))

    companion object {
        @JvmStatic
        fun getIntent(context: Context) = Intent(context, HelpAndFeedbackActivity::class.java)
    }
}

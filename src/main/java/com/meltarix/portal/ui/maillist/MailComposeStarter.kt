/*
 * Builds ComposeActivity intents through its factory methods and starts them from the given
 * activity.
 */
package com.meltarix.portal.ui.maillist

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.android.mail.compose.data.QuotedMailAction
import com.meltarix.portal.android.mail.compose.ui.ComposeActivity

/** Opens the compose screen: a new mail, an answer to a stored mail, or a draft. */
class MailComposeStarter {

    fun startCompose(activity: Activity, accountId: Long) = activity.startActivity(ComposeActivity.newMail(activity, accountId))

    /**
     * Reply, reply-all and forward differ only in the QuotedMailAction they pass to startAnswer.
     */
    fun startReplyMessage(activity: FragmentActivity, mailId: Long) = startAnswer(activity, mailId, QuotedMailAction.REPLY)

    fun startReplyAllMessage(activity: FragmentActivity, mailId: Long) = startAnswer(activity, mailId, QuotedMailAction.REPLY_ALL)

    fun startForwardMessage(activity: FragmentActivity, mailId: Long) = startAnswer(activity, mailId, QuotedMailAction.FORWARD)

    fun startDraft(activity: Activity, draftId: Long) = activity.startActivity(ComposeActivity.draft(activity, draftId))

    /**
     * Declares Activity, so the FragmentActivity given to the public methods is passed on as it
     * is. The mail id names the stored mail that the answer quotes.
     */
    private fun startAnswer(activity: Activity, mailId: Long, action: QuotedMailAction) =
        activity.startActivity(ComposeActivity.answer(activity, mailId, action))
}

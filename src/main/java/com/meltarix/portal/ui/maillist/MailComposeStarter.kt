package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.MailDao
import timber.log.Timber

class MailComposeStarter(private val preferences: Preferences, private val mailDao: MailDao) {

    fun startCompose(activity: Activity, accountId: Long) = start(activity, "mailto:", null)

    fun startReplyMessage(activity: FragmentActivity, mailId: Long) = startAnswer(activity, mailId, "Re: ", replyAll = false)

    fun startReplyAllMessage(activity: FragmentActivity, mailId: Long) = startAnswer(activity, mailId, "Re: ", replyAll = true)

    fun startForwardMessage(activity: FragmentActivity, mailId: Long) {
        val mail = runCatching { mailDao.getMail(mailId) }.getOrNull() ?: return
        start(activity, "mailto:", "Fwd: " + mail.subject.orEmpty())
    }

    private fun startAnswer(activity: Activity, mailId: Long, prefix: String, replyAll: Boolean) {
        val mail = runCatching { mailDao.getMail(mailId) }.getOrNull() ?: return
        val recipients = listOfNotNull(mail.replyTo?.takeIf { it.isNotBlank() } ?: mail.from) +
            if (replyAll) listOfNotNull(mail.to, mail.cc) else emptyList()
        start(activity, "mailto:" + recipients.joinToString(","), prefix + mail.subject.orEmpty())
    }

    private fun start(activity: Activity, uri: String, subject: String?) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(uri)).apply { subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) } }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No mail composer")
        }
    }
}

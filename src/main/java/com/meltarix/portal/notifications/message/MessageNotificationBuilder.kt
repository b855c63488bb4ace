package com.meltarix.portal.notifications.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.orm.NotificationMail
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.mail.R
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maildetails.MailViewActivity

/** Tells of the mails that a check brought into an account's inbox, in one notification per account. */
class MessageNotificationBuilder(
    private val context: Context,
    private val preferences: Preferences,
    private val mailRepository: MailRepository,
) {
    /** After a check of the account (-100: of all accounts) begun at [checkTime]: tells of what came since its previous check, and keeps [checkTime] as that. */
    fun showNewMails(accountId: Long, checkTime: Long) {
        preferences.accounts.filter { accountId == ALL_ACCOUNTS || it.id == accountId }.forEach {
            showNewMails(it, it.getmLastAutomaticCheckTime())
            it.setLastAutomaticCheckTime(checkTime)
            it.save(preferences, true)
        }
    }

    /** Posts the unread mails that the account's inbox got since [lastChecked], if its mail notifications are on. */
    fun showNewMails(account: Account, lastChecked: Long) {
        if (!account.notificationSetting.isMailNotificationEnabled) return
        val mails = mailRepository.getNewMailsInSyncedFolder(account.id, lastChecked)
        if (mails.isEmpty()) return
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.new_mail_channel), NotificationManager.IMPORTANCE_DEFAULT))
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_mail_navigationdrawer_folder_inbox)
            .setAutoCancel(true)
        val newest = mails.first()
        if (mails.size == 1) {
            builder.setContentTitle(newest.sender).setContentText(newest.subject)
        } else {
            val title = context.resources.getQuantityString(R.plurals.new_mail_count, mails.size, mails.size)
            builder.setContentTitle(title).setContentText(account.email)
                .setStyle(NotificationCompat.InboxStyle().also { style -> mails.forEach { style.addLine("${it.sender}: ${it.subject.orEmpty()}") } })
        }
        val intent = if (mails.size == 1) mailIntent(newest) else inboxIntent(newest)
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, account.id.toInt(), intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            ),
        )
        manager.notify(TAG, account.id.toInt(), builder.build())
    }

    /** The mail as the list opens it; back from it leads to the account's inbox. */
    private fun mailIntent(mail: NotificationMail) =
        Interactions.viewMessageIntent(context, mail.accountId, mail.folderId, mail.mailId, "", null, emptyList(), true)
            .putExtra(MailViewActivity.OPENED_FROM_NOTIFICATION_OR_WIDGET_KEY, true)

    private fun inboxIntent(mail: NotificationMail) = Intent(context, HostActivity::class.java)
        .putExtra(MailIntentResolver.EXTRA_ACCOUNT_ID, mail.accountId)
        .putExtra(MailIntentResolver.EXTRA_FOLDER, Folder.withFolderId(mail.folderId, false))

    private companion object {
        const val ALL_ACCOUNTS = -100L
        const val CHANNEL = "new_mail"
        const val TAG = "new_mail"
    }
}

/*
 * Supports mail storage warnings with three independent helpers that share no state.
 * MailQuotaUpsellPreferences remembers, per account uuid, the next quota percentage to notify at.
 * MailQuotaNotificationBuilder posts one notification per account that opens the in-app purchase
 * screen for the free mail product. IapEntryPointChecker asks the purchase API whether an entry
 * point is offered.
 */
package com.meltarix.portal.ui.mailqoutaupsell

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData
import com.meltarix.portal.android.inapppurchase.ui.InAppPurchaseActivityResultContract
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.modules.MailModule

class MailQuotaUpsellPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("mail_quota_upsell", Context.MODE_PRIVATE)

    /**
     * A uuid with nothing stored starts at the first threshold, 80.
     */
    fun getNextPercentageToNotify(uuid: String): Int = preferences.getInt(uuid, THRESHOLDS.first())

    /**
     * Stores the first threshold strictly above percent. For example, 85 stores 90, 90 stores 95,
     * and 95 stores 100. At 100 or more no threshold remains, so Int.MAX_VALUE is stored, which no
     * percentage reaches.
     */
    fun setNearestPossiblePercentage(uuid: String, percent: Int) {
        val next = THRESHOLDS.firstOrNull { it > percent } ?: Int.MAX_VALUE
        preferences.edit().putInt(uuid, next).apply()
    }

    private companion object {
        val THRESHOLDS = listOf(80, 90, 95, 100)
    }
}

class MailQuotaNotificationBuilder(private val context: Context) {
    fun showMailStorageNearlyFull(account: Account, percentage: Int) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // The channel is created on every call. Re-creating an existing channel id does not reset
        // the settings the user chose for it.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.mail_quota_channel), NotificationManager.IMPORTANCE_DEFAULT))
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_mail_navigationdrawer_folder_inbox)
            .setContentTitle(context.getString(R.string.mail_quota_title, percentage))
            .setContentText(account.email)
            .setContentIntent(PendingIntent.getActivity(context, account.id.toInt(), purchaseIntent(account), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true)
            .build()
        // The tag together with the account id gives each account one such notification, which is
        // replaced on every call rather than stacked. The same id serves as the PendingIntent
        // request code, so FLAG_UPDATE_CURRENT refreshes that account's intent. An id beyond the
        // Int range keeps only its low 32 bits.
        manager.notify(TAG, account.id.toInt(), notification)
    }

    /**
     * A null IAP user id is sent as an empty string.
     */
    private fun purchaseIntent(account: Account) = InAppPurchaseActivityResultContract().createIntent(
        context,
        EntryPointIntentData(
            account.loginName, EntryPoint.MAIL_QUOTA_NOTIFICATION.entryPointId, account.obfuscatedUserIdForIAP ?: "",
            context.getString(R.string.brand), MailModule.MailIapConfig.PRODUCT_ID_FREE_MAIL,
        ),
    )

    private companion object {
        const val CHANNEL = "mail_quota"
        const val TAG = "mail_quota_full"
    }
}

class IapEntryPointChecker {
    /**
     * This suspends on the purchase API, so it must be called from a coroutine.
     */
    suspend fun isEntryPointAvailable(entryPointId: String): Boolean = InAppPurchaseApi.isEntryPointAvailable(entryPointId)
}

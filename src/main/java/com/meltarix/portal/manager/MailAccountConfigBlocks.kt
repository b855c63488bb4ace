/*
 * Fixed feedback and rating settings, and a per-account store of paid status and ad status in a
 * private preferences file. The store's keys are a prefix plus the account uuid.
 */
package com.meltarix.portal.manager

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences

class FeedbackDialogConfigBlock {
    fun canShowFeedbackDialog() = true

    /**
     * 7 days in ms: 604,800,000.
     */
    val showAfterXDaysOfCrash: Long = 7 * 24 * 60 * 60 * 1000L
}

class RatingTypeConfigBlock {
    fun shouldStartInAppFlow() = false
}

class PayMailManager(context: Context, private val preferences: Preferences) {
    private val store = context.getSharedPreferences("pay_mail", Context.MODE_PRIVATE)

    /**
     * An account id with no account, or an account with no stored flag, gives false.
     */
    fun isPayMailAccount(accountId: Long): Boolean =
        preferences.getAccount(accountId)?.let { store.getBoolean(KEY_PAID + it.uuid, false) } ?: false

    fun setAdvertisementStatus(status: Int, account: Account?) {
        // A null account stores nothing.
        account ?: return
        store.edit().putInt(KEY_AD_STATUS + account.uuid, status).apply()
    }

    private companion object {
        const val KEY_PAID = "paid_"
        const val KEY_AD_STATUS = "advertisement_status_"
    }
}

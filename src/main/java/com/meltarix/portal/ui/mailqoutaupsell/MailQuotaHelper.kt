/*
 * Checks on a background dispatcher whether an account's mail storage use has reached the next
 * per-account threshold kept in the upsell preferences. If it has, it shows a storage-nearly-full
 * notification and sends a tracking call, but only when the quota-notification purchase entry
 * point is available.
 */
package com.meltarix.portal.ui.mailqoutaupsell

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.iap.EntryPoint
import com.meltarix.portal.tracking.MailTrackerSections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.math.roundToInt

class MailQuotaHelper constructor(
    internal val mailQuotaUpsellPreferences: MailQuotaUpsellPreferences,
    private val quotaNotificationBuilder: MailQuotaNotificationBuilder,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val iapEntryPointChecker: IapEntryPointChecker,
    private val tracker: Tracker
) {

    suspend fun showUpsellNotificationOnLowQuota(account: Account) {
        withContext(backgroundDispatcher) {

            // Turns the stored fraction into a whole percentage: for example, 0.874 times 100 is
            // 87.4, which rounds to 87.
            val storageFullPercent = (account.mailaccountQuota.mailStorageFullPercentage * 100).roundToInt()

            with(mailQuotaUpsellPreferences) {
                if (storageFullPercent >= getNextPercentageToNotify(account.uuid)) {
                    showUpsellingNotification(account, storageFullPercent)
                }
                // This runs whether or not a notification was shown, so the stored threshold is
                // updated from the current percentage on every check.
                setNearestPossiblePercentage(account.uuid, storageFullPercent)
            }

        }
    }

    private suspend fun showUpsellingNotification(account: Account, percentageOfUsedStorage: Int) {
        // When the entry point is unavailable, nothing is shown or tracked, but the caller still
        // updates the threshold.
        if (iapEntryPointChecker.isEntryPointAvailable(EntryPoint.MAIL_QUOTA_NOTIFICATION.entryPointId)) {
            quotaNotificationBuilder.showMailStorageNearlyFull(
                account,
                percentageOfUsedStorage
            )
            tracker.callTracker(
                account.id, MailTrackerSections.MAIL_QUOTA_FULL_NOTIFICATION,
                "campaign=$MAIL_QUOTA_NOTIFICATION_CAMPAIGN"
            )
        } else {
            Timber.w("Entry point for showing Quota full notification is not available")
        }

    }

    companion object {
        const val MAIL_QUOTA_NOTIFICATION_CAMPAIGN = "premium_mailstorage_quotanotification"
    }
}

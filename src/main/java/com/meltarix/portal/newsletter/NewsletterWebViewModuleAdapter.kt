/*
 * Lets the newsletter web view module call into the host app for navigation, tokens, tracking data
 * and error reporting without depending on it. MailClickedInfo carries what opening a mail's
 * details needs.
 */
package com.meltarix.portal.newsletter

import android.app.Activity
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.newsletter.tracking.NewsletterTracker

data class MailClickedInfo(val accountId: Long, val folderId: Long, val messageId: Long, val timeStamp: Long, val mailUuid: String)

interface NewsletterWebViewModuleAdapter {
    fun startMailCompose(activity: Activity, accountId: Long)
    /**
     * NewsletterViewModel passes the result of preloadAndStoreMailMetadata here.
     */
    fun startMailDetails(activity: Activity, mailUClickedInfo: MailClickedInfo)
    fun userDisableNewsletterWebview(accountId: Long)
    fun getAccessToken(accountId: Long, scope: String, forceRefresh: Boolean): String?
    fun getNewsletterWebViewUri(accountId: Long): String?
    suspend fun preloadAndStoreMailMetadata(mailUuid: String, accountId: Long, newsletterTracker: NewsletterTracker): MailClickedInfo?
    fun getTrackingData(accountId: Long, userAgentIdProvider: UserAgentIdProvider, newsletterOriginTracker: NewsletterTracker.OriginTracker): Map<String, String>
    fun submitExceptionToSentry(throwable: Throwable)
}

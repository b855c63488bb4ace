/*
 * Fetches inbox ads through the mail communicator for the given account. It turns failures into an
 * empty list, so callers get no ads instead of an error.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.network.MailCommunicatorProvider
import dagger.Reusable
import timber.log.Timber

@Reusable
class SmAdiCommunicator(private val mailCommunicatorProvider: MailCommunicatorProvider) {

    fun downloadInboxAds(accountId: String?, queryParams: Map<String, String?>): List<InboxAdResponse> {
        var inboxAdsResult = emptyList<InboxAdResponse>()
        try {
            val inboxAds = mailCommunicatorProvider
                .getMailCommunicator(accountId)
                .getInboxAds(queryParams)
            // A non-successful response and a missing body both give an empty list. A caught
            // exception is logged and also gives an empty list.
            if (inboxAds.isSuccessful) {
                inboxAdsResult = inboxAds.body() ?: emptyList()
            }
        } catch (e: Exception) {
            Timber.e(e, "InboxAds could not be retrieved at the moment")
        }
        return inboxAdsResult
    }
}

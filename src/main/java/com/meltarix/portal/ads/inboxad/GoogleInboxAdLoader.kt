package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew

/** Preloads the Google inbox ads of an account, e.g. before the list shows after a notification. */
class GoogleInboxAdLoader(private val loader: GoogleInboxAdLoaderNew) {
    fun preloadGoogleAds(accountId: Long) = loader.preloadAds(accountId)
}

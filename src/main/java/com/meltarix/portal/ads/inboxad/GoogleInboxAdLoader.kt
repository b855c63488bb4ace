/*
 * Hands ad preloading for an account id straight to GoogleInboxAdLoaderNew.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.mail.maillist.ads.GoogleInboxAdLoaderNew

class GoogleInboxAdLoader(private val loader: GoogleInboxAdLoaderNew) {
    fun preloadGoogleAds(accountId: Long) = loader.preloadAds(accountId)
}

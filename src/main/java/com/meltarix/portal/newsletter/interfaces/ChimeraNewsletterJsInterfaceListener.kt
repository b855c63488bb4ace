/*
 * Bridges calls from the newsletter page's JavaScript to the app: opening a mail, fetching an
 * access token, and getting the tracking data as JSON. Opening a mail moves to the UI thread, goes
 * through the navigation callback and then notifies the page.
 */
package com.meltarix.portal.newsletter.interfaces

import android.webkit.WebView
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.newsletter.NewsletterWebViewModuleAdapter
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import org.json.JSONObject

class ChimeraNewsletterJsInterfaceListener(
    private val webView: WebView,
    private val accountId: Long,
    private val adapter: NewsletterWebViewModuleAdapter,
    private val callback: MailNavigationCallback,
    private val userAgentIdProvider: UserAgentIdProvider,
    private val origin: NewsletterTracker.OriginTracker,
) {
    interface MailNavigationCallback {
        fun openMailDetails(mailUuid: String, onEmailMetadataLoaded: (String) -> Unit)
    }

    fun openMail(mailUuid: String) {
        // post moves the work onto the web view's UI thread, where evaluateJavascript must run.
        webView.post {
            // The guard skips the call when the page defines no onMailOpened.
            callback.openMailDetails(mailUuid) { uuid -> webView.evaluateJavascript("window.onMailOpened && onMailOpened('$uuid')", null) }
        }
    }

    fun getAccessToken(scope: String, forceRefresh: Boolean): String? = adapter.getAccessToken(accountId, scope, forceRefresh)

    fun getTrackingData(): String = JSONObject(adapter.getTrackingData(accountId, userAgentIdProvider, origin)).toString()
}

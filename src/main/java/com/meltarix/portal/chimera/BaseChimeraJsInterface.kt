/*
 * Bridge object whose annotated methods JavaScript in a WebView can call. handshake accepts only
 * protocol version 1 and tells the callback when a page asks for any other version. The remaining
 * methods pass their arguments unchanged to the newsletter listener.
 */
package com.meltarix.portal.chimera

import android.webkit.JavascriptInterface
import com.meltarix.portal.newsletter.interfaces.ChimeraNewsletterJsInterfaceListener

interface HandshakeFailedCallback {
    fun onHandshakeFailed()
}

class BaseChimeraJsInterface(
    private val jsApi: ChimeraNewsletterJsInterfaceListener,
    private val callback: HandshakeFailedCallback,
) {
    @JavascriptInterface
    fun handshake(version: Int): Boolean {
        // Only an exact match counts, so a page that sends 2 gets false and triggers
        // onHandshakeFailed.
        val supported = version == SUPPORTED_VERSION
        if (!supported) callback.onHandshakeFailed()
        return supported
    }

    @JavascriptInterface
    fun openMail(mailUuid: String) = jsApi.openMail(mailUuid)

    @JavascriptInterface
    fun getAccessToken(scope: String, forceRefresh: Boolean): String? = jsApi.getAccessToken(scope, forceRefresh)

    @JavascriptInterface
    fun getTrackingData(): String = jsApi.getTrackingData()

    private companion object {
        const val SUPPORTED_VERSION = 1
    }
}

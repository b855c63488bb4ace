/*
 * Hides the fragment's progress bar whenever a page finishes loading in a WebView using this
 * client.
 */
package com.meltarix.portal.ads.network.interstitial

import android.webkit.WebView
import android.webkit.WebViewClient

class DialogWebViewClient(private val fragment: WebViewDialogFragment) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        fragment.hideProgressBar()
    }
}

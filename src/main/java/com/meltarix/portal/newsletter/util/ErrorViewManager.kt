/*
 * Swaps a newsletter error view and a web view under one root view: after each call one is VISIBLE
 * and the other GONE.
 */
package com.meltarix.portal.newsletter.util

import android.view.View
import com.meltarix.portal.mail.newsletter.R

class ErrorViewManager(view: View) {
    private val errorView: View = view.findViewById(R.id.newsletter_error_view)
    private val webView: View = view.findViewById(R.id.nl_web_view)

    fun showError(show: Boolean) {
        errorView.visibility = if (show) View.VISIBLE else View.GONE
        webView.visibility = if (show) View.GONE else View.VISIBLE
    }
}

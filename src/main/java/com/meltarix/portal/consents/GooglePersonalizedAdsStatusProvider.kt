/*
 * Builds a new ad-request Bundle on each read and adds npa=1 when there is no consent, which is
 * what the default lambda reports.
 */
package com.meltarix.portal.consents

import android.os.Bundle

class GooglePersonalizedAdsStatusProvider(private val hasConsent: () -> Boolean = { false }) {
    val personalizedAdsBundle: Bundle
        get() = Bundle().apply { if (!hasConsent()) putString("npa", "1") }
}

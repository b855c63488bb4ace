package com.meltarix.portal.consents

import android.os.Bundle

/** The ad-request extras about personalised ads: without a stored consent, ads are not personalised. */
class GooglePersonalizedAdsStatusProvider(private val hasConsent: () -> Boolean = { false }) {
    val personalizedAdsBundle: Bundle
        get() = Bundle().apply { if (!hasConsent()) putString("npa", "1") }
}

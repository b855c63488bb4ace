/*
 * Holds one inbox ad as parsed data, with every field nullable and defaulting to null, so any
 * subset may be present. fallback nests a second ad of the same shape, while Icons and Tracking
 * group the image links and tracking links.
 */
package com.meltarix.portal.ads.inboxad

import java.util.Date

data class InboxAdResponse(
    val position: Int? = null,
    val sender: String? = null,
    val subject: String? = null,
    val preview: String? = null,
    val promotext: String? = null,
    val type: String? = null,
    val contentUrl: String? = null,
    val optoutUrl: String? = null,
    val targeting: Map<String, String>? = null,
    val expiresAt: Date? = null,
    val icons: Icons? = null,
    val tracking: Tracking? = null,
    val fallback: InboxAdResponse? = null,
) {
    data class Icons(val highUri: String? = null, val avatarIconUri: String? = null)

    data class Tracking(val deleteUrl: String? = null, val displayUrls: List<String>? = null, val clickUrl: String? = null)
}

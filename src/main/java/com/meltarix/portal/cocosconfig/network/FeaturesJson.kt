/*
 * Holds the app's on/off feature switches read from JSON through Jackson annotations, with one
 * boolean per key, so code elsewhere checks a feature by reading one property.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every flag defaults to false, so a key missing from the JSON leaves that feature off. The keys
 * postAvise and iapUpsell map to differently named properties.
 */
data class FeaturesJson(
    @JsonProperty("attachmentPreview") val attachmentPreview: Boolean = false,
    @JsonProperty("pdfAttachmentPreview") val pdfAttachmentPreview: Boolean = false,
    @JsonProperty("postAvise") val postAviseEnabled: Boolean = false,
    @JsonProperty("highlightModule") val highlightModule: Boolean = false,
    @JsonProperty("breakingNewsAlwaysSubscribed") val breakingNewsAlwaysSubscribed: Boolean = false,
    @JsonProperty("oneInbox") val oneInbox: Boolean = false,
    @JsonProperty("iapUpsell") val iapUpselling: Boolean = false,
    @JsonProperty("forceAppUpdate") val forceAppUpdate: Boolean = false,
    @JsonProperty("newMailList") val newMailList: Boolean = false,
    @JsonProperty("newsletterWebview") val newsletterWebview: Boolean = false,
    @JsonProperty("criteoAds") val criteoAds: Boolean = false,
    @JsonProperty("smartFolderApi") val smartFolderApi: Boolean = false
)

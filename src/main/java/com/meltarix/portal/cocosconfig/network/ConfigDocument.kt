/*
 * Maps the root JSON configuration onto one nullable property per top-level section, each bound to
 * its JSON key through @JsonProperty. Every section type is its own nested class, and every
 * property defaults to null. Code reading a parsed document must therefore null-check a section
 * before using it, since any section may be absent.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * As a data class with defaults for all parameters, it can be built with no arguments, and copy
 * can override single sections.
 */
data class ConfigDocument(
    @JsonProperty("crashTracking") val crashTracking: CrashTrackingJson? = null,
    @JsonProperty("modules") val modules: ModulesJson? = null,
    @JsonProperty("advertisement") val advertisement: AdvertisementJson? = null,
    @JsonProperty("smartInbox") val smartInbox: SmartInboxJson? = null,
    @JsonProperty("interceptions") val interceptions: InterceptionJson? = null,
    @JsonProperty("agof") val agof: AgofJson? = null,
    @JsonProperty("cardDav") val cardDav: CardDavJson? = null,
    @JsonProperty("calDav") val calDav: CalDavJson? = null,
    @JsonProperty("registration") val registration: RegistrationJson? = null,
    @JsonProperty("spamSettings") val spamSettings: SpamSettingsJson? = null,
    @JsonProperty("features") val features: FeaturesJson? = null,
    @JsonProperty("newsletterOptIn") val newsletterOptIn: NewsletterOptInJson? = null,
    @JsonProperty("swipe2Upsell") val swipe2Upsell: Swipe2UpsellJson? = null,
    @JsonProperty("appMon") val appMon: AppMonJson? = null,
    @JsonProperty("permissionPlayOut") val permissionPlayOut: PermissionPlayOutJson? = null,
    @JsonProperty("adFreeIAP") val adFreeIAP: AdFreeIAPJson? = null,
    @JsonProperty("timeouts") val timeouts: TimeoutJson? = null,
    @JsonProperty("analytics") val analytics: AnalyticsJson? = null,
    @JsonProperty("ratingDialog") val ratingDialog: RatingDialogJson? = null,
    @JsonProperty("feedbackDialog") val feedbackDialog: FeedbackDialogJson? = null,
    @JsonProperty("loginWizard") val loginWizard: LoginWizardJson? = null,
)

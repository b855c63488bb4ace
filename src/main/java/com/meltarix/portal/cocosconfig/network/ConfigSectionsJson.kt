package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

// Sections of the config document that no config block reads yet: they parse from any JSON object.

class CrashTrackingJson

class ModulesJson

class SmartInboxJson

class InterceptionJson

class AgofJson

class CardDavJson

class CalDavJson

class RegistrationJson

class SpamSettingsJson

class NewsletterOptInJson

data class Swipe2UpsellJson(
    @JsonProperty("enabled") val enabled: Boolean = false,
    @JsonProperty("variant") val variant: String = "",
    @JsonProperty("targetUrl") val targetUrl: String = "",
    @JsonProperty("numberOfSwipes") val numberOfSwipes: Int = 3,
)

class AppMonJson

class PermissionPlayOutJson

class AdFreeIAPJson

class TimeoutJson

class AnalyticsJson

class RatingDialogJson

class FeedbackDialogJson

package com.meltarix.portal.cocosconfig.network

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

class Swipe2UpsellJson

class AppMonJson

class PermissionPlayOutJson

class AdFreeIAPJson

class TimeoutJson

class AnalyticsJson

class RatingDialogJson

class FeedbackDialogJson

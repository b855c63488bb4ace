package com.meltarix.portal.featuretoggle

/** The app's switchable features. */
enum class FeatureEnum {
    ONE_INBOX,
    NEWSLETTER_WEB_VIEW,
    NEWSLETTER_SMART_VIEW,
    NEWSLETTER_CATEGORY,
    IAP_UPSELLING,
    SWIPE_2_UPSELL,
    MAIL_LIST_MODULE,
    SMART_FOLDER_API,
    GOOGLE_INBOX_AD,
    CRITEO_INBOX_AD,
    HIGHLIGHT_MODULE
}

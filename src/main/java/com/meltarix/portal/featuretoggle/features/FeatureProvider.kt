/*
 * Decides for each feature whether it is switched on, from remote configuration blocks and, for
 * some features, debug switches in the app preferences. It also decides whether a given account
 * may use a feature, from that account's own settings.
 */
package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.debug.AppSettingsModule
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.ui.maillist.view.ads.Swipe2UpsellConfigBlock

class FeatureProvider(
    private val featuresConfigBlock: FeaturesConfigBlock,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val preferences: Preferences,
    private val swipe2UpsellConfigBlock: Swipe2UpsellConfigBlock? = null,
) {

    fun isEnabled(feature: FeatureEnum): Boolean = when (feature) {
        FeatureEnum.ONE_INBOX -> featuresConfigBlock.isOneInboxEnabled()
        FeatureEnum.NEWSLETTER_WEB_VIEW -> featuresConfigBlock.isNewsletterWebviewEnabled()
        // Parts of the newsletter category that no configuration switches: on wherever the category is.
        FeatureEnum.NEWSLETTER_SMART_VIEW, FeatureEnum.NEWSLETTER_CATEGORY -> true
        // A debug switch set to true turns the feature on whatever the configuration says; an
        // unset switch counts as off.
        FeatureEnum.IAP_UPSELLING ->
            isDebugSwitchOn(AppSettingsModule.PREF_DEBUG_IAP_UPSELLING) || featuresConfigBlock.isIapUpsellingEnabled()
        // Without a swipe-to-upsell config block the feature is off.
        FeatureEnum.SWIPE_2_UPSELL -> swipe2UpsellConfigBlock?.isSwipe2UpsellEnabled() ?: false
        FeatureEnum.MAIL_LIST_MODULE ->
            isDebugSwitchOn(AppSettingsModule.PREF_DEBUG_MAIL_LIST_MODULE) || featuresConfigBlock.isNewMailListEnabled()
        FeatureEnum.SMART_FOLDER_API ->
            isDebugSwitchOn(AppSettingsModule.PREF_DEBUG_SMART_FOLDER_API) || featuresConfigBlock.isSmartFolderApiEnabled()
        FeatureEnum.GOOGLE_INBOX_AD -> advertisementConfigBlock.isGoogleInboxAdEnabled()
        // Criteo needs both the feature config and the advertisement config on, unless its debug
        // switch is set.
        FeatureEnum.CRITEO_INBOX_AD -> isDebugSwitchOn(AppSettingsModule.PREF_DEBUG_CRITEO) ||
            (featuresConfigBlock.isCriteoEnabled() && advertisementConfigBlock.isCriteoInboxAdEnabled())
        FeatureEnum.HIGHLIGHT_MODULE -> featuresConfigBlock.isHighlightModuleEnabled()
    }

    /**
     * Only the one-inbox and newsletter features depend on the account; every other feature is
     * allowed for any account.
     */
    fun isAllowedForAccount(account: Account, feature: FeatureEnum): Boolean = when (feature) {
        FeatureEnum.ONE_INBOX -> account.isOneInboxActive
        // The web view needs the newsletter category active for the account and also the user's
        // own web-view setting.
        FeatureEnum.NEWSLETTER_WEB_VIEW -> account.isSmartInboxNewsletterActive && account.isNewsletterWebViewUserEnabled
        FeatureEnum.NEWSLETTER_SMART_VIEW, FeatureEnum.NEWSLETTER_CATEGORY -> account.isSmartInboxNewsletterActive
        else -> true
    }

    fun getAccount(accountId: Long): Account? = preferences.getAccount(accountId)

    private fun isDebugSwitchOn(key: String) = preferences.preferences.getBoolean(key, false)
}

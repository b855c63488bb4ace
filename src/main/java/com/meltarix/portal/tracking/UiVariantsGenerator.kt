/*
 * Collects short tag strings that describe the current UI state for tracking. The public getter
 * resets the shared list, adds device-wide tags for dark mode and widgets, and then, only when an
 * account is given, adds account-specific tags. Each adder appends at most one tag, so the output
 * order follows the fixed call order.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.ui.appwidget.config.data.AppWidgetDatabase
import com.meltarix.portal.ui.utils.DayAndNightModeHelper

class UiVariantsGenerator(private val featureManager: FeatureManager,
                          private val dayAndNightModeHelper: DayAndNightModeHelper,
                          private val appWidgetDatabase: AppWidgetDatabase) {

    /**
     * Only the adders write to this list, and it is replaced with a new one at the start of each
     * getUiVariantList call.
     */
    private var uiVariantList: MutableList<String> = mutableListOf()

    /**
     * When ONE_INBOX is active, exactly one of the open or closed tags is added.
     */
    private fun addCategoryNavigationValue(account: Account) {
        if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.ONE_INBOX)) {
            uiVariantList.add(
                    if (account.isCategoryNavigationExpanded) {
                        INLINE_NAV_OPEN
                    } else {
                        INLINE_NAV_CLOSED
                    }
            )
        }
    }

    private fun addIapUpsellingValue(account: Account) {
        if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.IAP_UPSELLING )) {
            uiVariantList.add(IAP)
        }
    }

    private fun addDarkModeWhenActive() {
        if (dayAndNightModeHelper.isInDarkMode()) {
            uiVariantList.add(DARK_MODE)
        }
    }

    private fun addUsingNormalWigdet() {
        if (appWidgetDatabase.isUsingNormalWidget) {
            uiVariantList.add(WIDGET)
        }
    }

    /**
     * This check is independent of the normal widget check, so both widget tags can appear
     * together.
     */
    private fun addUsingCompactWidget() {
        if (appWidgetDatabase.isUsingCompactWidget) {
            uiVariantList.add(WIDGET_COMPACT)
        }
    }

    /**
     * Both account flags must be true; no feature toggle is checked here.
     */
    private fun addOneInboxOn(account: Account) {
        if (account.isOneInboxActive && account.isOneInboxChosen) {
            uiVariantList.add(ONEINBOX_ON)
        }
    }

    private fun addNewsletterWebViewIfActive(account: Account){
        if (featureManager.isFeatureActivatedForAccount(account, FeatureEnum.NEWSLETTER_WEB_VIEW)) {
            uiVariantList.add(NEWSLETTER_WEBVIEW)
        }
    }

    fun getUiVariantList(currentAccount: Account?): List<String>{
        // Without this reset, tags from earlier calls would pile up and repeat. For example, with
        // dark mode on, only a compact widget and a null account, the result is ["darkmode",
        // "widget_compact"].
        uiVariantList = mutableListOf()
        addDarkModeWhenActive()
        addUsingNormalWigdet()
        addUsingCompactWidget()

        currentAccount?.let { account ->
            addIapUpsellingValue(account)
            addCategoryNavigationValue(account)
            addOneInboxOn(account)
            addNewsletterWebViewIfActive(account)
        }

        return uiVariantList
    }


    /**
     * These strings are sent exactly as written, including their mixed casing.
     */
    companion object {
        const val DARK_MODE = "darkmode"
        const val IAP = "IAP"
        const val INLINE_NAV_OPEN = "inlinenav_open"
        const val INLINE_NAV_CLOSED = "inlinenav_closed"
        const val ONEINBOX_ON = "oneinbox_on"
        const val WIDGET = "widget"
        const val WIDGET_COMPACT = "widget_compact"
        const val NEWSLETTER_WEBVIEW = "NLWV"
    }
}

/*
 * Decides whether the mail list shows an upsell item after the user swipes away inbox ads, and
 * which strings that item uses. onInboxAdSwiped increments a persisted swipe counter.
 * getUpsellConfig reads that counter, picks the debug or regular Swipe2UpsellInterface source, and
 * builds an UpsellConfig. The mutable per-account flag, set at construction or through
 * setFeatureActiveForCurrentAccount, gates both the counting and the showing.
 */
package com.meltarix.portal.mail.maillist.view.ads

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.StringRes
import androidx.core.content.edit

import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.ui.maillist.view.ads.UpsellConfig

import timber.log.Timber

private const val SWIPE_2_UPSELL_HELPER_PREFS = "Swipe2UpsellHelperPrefs"
private const val SWIPE_2_UPSELL_HELPER_COUNTER = "Swipe2UpsellHelperCounter"
private const val OTTJUMP_SCHEMA = "ottjump://"

class Swipe2UpsellHelper(
    context: Context,
    private var isFeatureActiveForCurrentAccount: Boolean,
    private val swipe2UpsellPreferences: Swipe2UpsellInterface,
    private val swipe2UpsellDebugPreferences: Swipe2UpsellInterface
) {
    /**
     * The counter sits under one fixed key in this file, so it is not separated by account.
     */
    private val swipeCounterPreferences: SharedPreferences =
        context.getSharedPreferences(SWIPE_2_UPSELL_HELPER_PREFS, Context.MODE_PRIVATE)

    fun isFeatureActiveForCurrentAccount(): Boolean = isFeatureActiveForCurrentAccount

    fun setFeatureActiveForCurrentAccount(isFeatureActiveForCurrentAccount: Boolean) {
        this.isFeatureActiveForCurrentAccount = isFeatureActiveForCurrentAccount
    }

    /**
     * The debug source wins only while its own enabled flag is set, and this is re-checked on
     * every call.
     */
    private fun getPreferences(): Swipe2UpsellInterface =
        if (swipe2UpsellDebugPreferences.isSwipe2UpsellEnabled()) swipe2UpsellDebugPreferences
        else swipe2UpsellPreferences

    fun getUpsellConfig(mailType: String): UpsellConfig {
        val swipesCount = getSwipesCount()
        val numberOfSwipes = getPreferences().getNumberOfSwipes()
        // With an interval of 3, counts 3, 6 and 9 show the upsell and counts 4 or 5 do not. A
        // zero or negative interval keeps it off and also avoids the modulo by zero.
        val isTimeToShow =
            swipesCount > 0 && numberOfSwipes > 0 && swipesCount % numberOfSwipes == 0
        val targetUrl = getPreferences().getTargetUrl()
        val isUpsellingForTypePossible =
            targetUrl.startsWith(OTTJUMP_SCHEMA)
        val isUpsellingEnabled =
            isFeatureActiveForCurrentAccount && isTimeToShow && isUpsellingForTypePossible
        Timber.v(
            "getUpsellConfig: " +
                "isEnabledForAccount %s, " +
                "swipesCount %s, " +
                "isTimeToShow %s, " +
                "upselling for type possible %s ",
            isFeatureActiveForCurrentAccount,
            swipesCount,
            isTimeToShow,
            isUpsellingForTypePossible
        )
        // The title depends on the mail type, and the preview text is always the same resource.
        return UpsellConfig(
            isEnabled = isUpsellingEnabled,
            titleTextResId = getUpsellTitleRes(mailType),
            previewTextResId = getUpsellBodyRes()
        )
    }

    fun onInboxAdSwiped() {
        // Swipes made while the feature is inactive for the account are not counted.
        if (isFeatureActiveForCurrentAccount) {
            Timber.d("onInboxAdSwiped: old swipe count = %s", getSwipesCount())
            swipeCounterPreferences.edit {
                // The count is read and rewritten here. apply updates the in-memory values at
                // once, so the log line after this already shows the new count.
                putInt(SWIPE_2_UPSELL_HELPER_COUNTER, getSwipesCount() + 1)
            }
            Timber.d("onInboxAdSwiped: new swipe count = %s", getSwipesCount())
        }
    }

    private fun getSwipesCount(): Int =
        swipeCounterPreferences.getInt(SWIPE_2_UPSELL_HELPER_COUNTER, 0)

    // string resource to differentiate copy based on mail type
    @StringRes
    private fun getUpsellTitleRes(mailType: String): Int =
        if (MessageType.isNews(mailType)) {
            R.string.mail_list_upsell_item_news_title_text
        } else {
            R.string.mail_list_upsell_item_ads_title_text
        }

    @StringRes
    private fun getUpsellBodyRes(): Int {
        return R.string.mail_list_upsell_item_preview_text
    }
}

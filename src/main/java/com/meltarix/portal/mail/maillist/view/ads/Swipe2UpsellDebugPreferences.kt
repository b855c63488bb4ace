/*
 * Stores debug overrides for the swipe-to-upsell feature in a private SharedPreferences file and
 * exposes them through Swipe2UpsellInterface so they can stand in for the regular settings.
 * Swipe2UpsellHelper reads the enabled flag here to decide whether these getters replace the
 * regular ones, so the other values only matter once that override is switched on. Each setter
 * writes one key through the androidx edit extension, which applies the change asynchronously.
 */
package com.meltarix.portal.mail.maillist.view.ads

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.meltarix.portal.mail.maillist.R

import dagger.Reusable

private const val DEBUG_FEATURE_SWIPE_2_UPSELL_PREFS = "Swipe2UpsellDebugPrefs"
private const val DEBUG_FEATURE_SWIPE_2_UPSELL_ENABLED = "debug.feature.swipe2upsell.enabled"
private const val DEBUG_FEATURE_SWIPE_2_UPSELL_VARIANT = "debug.feature.swipe2upsell.variant"
private const val DEBUG_FEATURE_SWIPE_2_UPSELL_TARGET_URL = "debug.feature.swipe2upsell.targetUrl"
private const val DEBUG_FEATURE_SWIPE_2_UPSELL_NUMBER_OF_SWIPES =
    "debug.feature.swipe2upsell.numberOfSwipes"

@Reusable
class Swipe2UpsellDebugPreferences(private val context: Context) : Swipe2UpsellInterface {
    /**
     * Reads and writes both go through this one preferences file, so a value set here is seen by
     * later getter calls.
     */
    private val swipe2UpsellDebugPreferences: SharedPreferences =
        context.getSharedPreferences(DEBUG_FEATURE_SWIPE_2_UPSELL_PREFS, Context.MODE_PRIVATE)

    /**
     * Defaults to false, so until setSwipe2UpsellDebugOverride(true) runs the helper keeps using
     * the regular source.
     */
    override fun isSwipe2UpsellEnabled(): Boolean =
        swipe2UpsellDebugPreferences.getBoolean(
            DEBUG_FEATURE_SWIPE_2_UPSELL_ENABLED,
            false
        )

    fun setSwipe2UpsellDebugOverride(enabled: Boolean) =
        swipe2UpsellDebugPreferences.edit {
            putBoolean(DEBUG_FEATURE_SWIPE_2_UPSELL_ENABLED, enabled)
        }

    override fun getVariant(): String =
        swipe2UpsellDebugPreferences.getString(
            DEBUG_FEATURE_SWIPE_2_UPSELL_VARIANT,
            ""
        ) as String

    fun setVariant(variant: String) =
        swipe2UpsellDebugPreferences.edit {
            putString(DEBUG_FEATURE_SWIPE_2_UPSELL_VARIANT, variant)
        }

    /**
     * When no URL has been stored, falls back to the swipe_upselling_url string resource.
     */
    override fun getTargetUrl(): String =
        swipe2UpsellDebugPreferences.getString(
            DEBUG_FEATURE_SWIPE_2_UPSELL_TARGET_URL,
            context.getString(R.string.swipe_upselling_url)
        ) as String

    fun setTargetUrl(targetUrl: String) =
        swipe2UpsellDebugPreferences.edit {
            putString(DEBUG_FEATURE_SWIPE_2_UPSELL_TARGET_URL, targetUrl)
        }

    /**
     * Defaults to 1, which makes the helper's modulo check true on every positive swipe count.
     */
    override fun getNumberOfSwipes(): Int =
        swipe2UpsellDebugPreferences.getInt(
            DEBUG_FEATURE_SWIPE_2_UPSELL_NUMBER_OF_SWIPES,
            1
        )

    fun setNumberOfSwipes(numberOfSwipes: Int) =
        swipe2UpsellDebugPreferences.edit {
            putInt(DEBUG_FEATURE_SWIPE_2_UPSELL_NUMBER_OF_SWIPES, numberOfSwipes)
        }
}

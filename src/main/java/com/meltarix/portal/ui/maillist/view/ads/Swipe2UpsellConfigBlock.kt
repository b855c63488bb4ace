/*
 * Keeps the swipe-to-upsell settings from a fetched config document in private shared preferences
 * and reads them back for the upsell interface. persistConfiguration writes all four values at
 * once. Each getter reads one stored value. Until a document with that section has been persisted,
 * the getters fall back to disabled, empty strings and three swipes.
 */
package com.meltarix.portal.ui.maillist.view.ads

import android.content.Context
import androidx.annotation.StringRes
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellInterface

data class UpsellConfig(val isEnabled: Boolean, @StringRes val titleTextResId: Int, @StringRes val previewTextResId: Int)

class Swipe2UpsellConfigBlock(context: Context) : Swipe2UpsellInterface, ConfigBlock<ConfigDocument> {
    private val preferences = context.getSharedPreferences("swipe2upsell_config", Context.MODE_PRIVATE)

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A document without the section returns early, so the values stored earlier stay in force
        // rather than being reset.
        val section = configDocument.swipe2Upsell ?: return
        preferences.edit()
            .putBoolean(KEY_ENABLED, section.enabled)
            .putString(KEY_VARIANT, section.variant)
            .putString(KEY_TARGET_URL, section.targetUrl)
            .putInt(KEY_SWIPES, section.numberOfSwipes)
            .apply()
    }

    override fun postConfigHook() = Unit

    override fun isSwipe2UpsellEnabled() = preferences.getBoolean(KEY_ENABLED, false)

    /**
     * The elvis turns a null from getString into a non-null result. A key that was never set
     * yields the empty default.
     */
    override fun getVariant(): String = preferences.getString(KEY_VARIANT, "") ?: ""

    override fun getTargetUrl(): String = preferences.getString(KEY_TARGET_URL, "") ?: ""

    /**
     * Until a section is stored, this yields DEFAULT_SWIPES, 3.
     */
    override fun getNumberOfSwipes() = preferences.getInt(KEY_SWIPES, DEFAULT_SWIPES)

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_VARIANT = "variant"
        const val KEY_TARGET_URL = "target_url"
        const val KEY_SWIPES = "number_of_swipes"
        const val DEFAULT_SWIPES = 3
    }
}

/*
 * Hands a downloaded config document to each config block, and reads the interstitial switch from
 * shared preferences.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy

class ConfigHandler(
    private val configBlocks: List<ConfigBlock<ConfigDocument>>,
    private val preferences: Lazy<SharedPreferences>
) {

    fun handleConfiguration(configDocument: ConfigDocument) {
        // Every block persists before any hook runs, so a hook sees all newly stored values.
        configBlocks.forEach { it.persistConfiguration(configDocument) }
        configBlocks.forEach { it.postConfigHook() }
    }

    /**
     * This is false while nothing is stored.
     */
    val isInterstitialEnabled: Boolean
        get() = preferences.get().getBoolean(AdvertisementConfigBlock.SETTING_MESSAGELIST_INTERSTITIAL_ENABLED, false)
}

package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** How many users, in percent, are offered more storage, by how much that grows, and which offer flow they get. */
class UpsellingConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    fun setUpsellingPercentage(percentage: Int) = preferences.edit { putInt(KEY_PERCENTAGE, percentage) }

    fun setUpsellingPercentageIncrement(increment: Int) = preferences.edit { putInt(KEY_INCREMENT, increment) }

    fun setUsingOttUpselling(ott: Boolean) = preferences.edit { putBoolean(KEY_OTT, ott) }

    private companion object {
        const val KEY_PERCENTAGE = "upselling_percentage"
        const val KEY_INCREMENT = "upselling_percentage_increment"
        const val KEY_OTT = "upselling_ott"
    }
}

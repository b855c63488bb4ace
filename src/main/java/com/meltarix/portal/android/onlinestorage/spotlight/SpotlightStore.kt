/*
 * Keeps shown flags in private preferences keyed by enum name, so renaming a Spotlight constant
 * resets its flag; apply writes asynchronously.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

import android.content.Context

class SpotlightStore(context: Context) {
    private val preferences = context.getSharedPreferences("cloud_spotlights", Context.MODE_PRIVATE)

    fun isShown(spotlight: SpotlightManager.Spotlight) = preferences.getBoolean(spotlight.name, false)

    fun setShown(spotlight: SpotlightManager.Spotlight) = preferences.edit().putBoolean(spotlight.name, true).apply()
}

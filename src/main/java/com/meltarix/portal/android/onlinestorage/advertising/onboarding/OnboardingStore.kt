package com.meltarix.portal.android.onlinestorage.advertising.onboarding

import android.content.Context
import androidx.core.content.edit

/** Which onboarding screens the user went through. */
class OnboardingStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Forgets the onboarding, so that it shows again. */
    fun reset() = preferences.edit { clear() }

    companion object {
        const val PREFERENCES_NAME = "cloud_onboarding"
    }
}

package com.meltarix.portal.manager

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument

/** The stored configuration of the onboarding wizard (by campaign) and how often it was shown. */
class OnboardingWizardConfigSharedPrefWrapper(context: Context) {
    private val preferences = context.getSharedPreferences("onboarding_wizard_config", Context.MODE_PRIVATE)

    /** The campaign's document, else the general one; without a stored one the wizard's defaults apply. */
    fun getOnBoardingWizardConfigDocument(campaign: String?): OnboardingWizardConfigDocument =
        (campaign?.let { preferences.getString(KEY_DOCUMENT + it, null) } ?: preferences.getString(KEY_DOCUMENT, null))
            ?.let { runCatching { jacksonObjectMapper().readValue<OnboardingWizardConfigDocument>(it) }.getOrNull() }
            ?: OnboardingWizardConfigDocument()

    fun incrementShownCount() = preferences.edit().putInt(KEY_SHOWN_COUNT, preferences.getInt(KEY_SHOWN_COUNT, 0) + 1).apply()

    private companion object {
        const val KEY_DOCUMENT = "document"
        const val KEY_SHOWN_COUNT = "shown_count"
    }
}

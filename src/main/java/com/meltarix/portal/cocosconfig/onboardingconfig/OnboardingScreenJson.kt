package com.meltarix.portal.cocosconfig.onboardingconfig

import com.fasterxml.jackson.annotation.JsonProperty

/** One screen of the onboarding wizard's configuration: the permission it asks for. */
data class OnboardingScreenJson(@JsonProperty("permissionName") val permissionName: String? = null)

/** The onboarding wizard's configuration (for a campaign): its screens in order. */
data class OnboardingWizardConfigDocument(@JsonProperty("screens") val screens: List<OnboardingScreenJson>? = null)

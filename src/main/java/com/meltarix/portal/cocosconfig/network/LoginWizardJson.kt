/*
 * Holds the login wizard's reminder and display limits parsed from JSON, with a default for every
 * field.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty
import com.meltarix.portal.manager.LoginWizardConfigBlock

/**
 * Missing keys fall back to constants shared with LoginWizardConfigBlock, except
 * wizardMaxShowCount, which uses its own literal default of 2.
 */
data class LoginWizardJson(
    @JsonProperty("reminderEnabled") val reminderEnabled: Boolean = LoginWizardConfigBlock.DEFAULT_REMINDER_ENABLED,
    @JsonProperty("wizardShownTimeout") val wizardShownTimeout: Long = LoginWizardConfigBlock.DEFAULT_WIZARD_SHOWN_TIMEOUT,
    @JsonProperty("reminderTimeout") val reminderTimeout: Long = LoginWizardConfigBlock.DEFAULT_REMINDER_TIMEOUT,
    @JsonProperty("wizardMaxShowCount") val wizardMaxShowCount: Int = 2
)

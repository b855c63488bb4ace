/*
 * Stores the login wizard experiment variant as a string in the shared app settings file,
 * replacing any earlier value.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import androidx.core.content.edit

/** The variants of the running experiments. */
class AbTestingConfig(context: Context) {
    private val preferences = AppSettingsPreferences.preferences(context)

    fun setLoginWizardVariant(variant: String) = preferences.edit { putString(KEY_LOGIN_WIZARD, variant) }

    private companion object {
        const val KEY_LOGIN_WIZARD = "ab_login_wizard_variant"
    }
}

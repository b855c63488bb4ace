/*
 * Stores the login wizard settings from a config document in shared preferences and reads them
 * back with defaults. persistConfiguration writes all four values in one apply, but only when the
 * document has a login wizard section. Otherwise the values already stored stay. Each getter
 * returns the stored value or the companion's default: reminder on, 7 days, 3 days and two shows.
 * postConfigHook does nothing.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy

class LoginWizardConfigBlock(
    private val preferences: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // When the section is null, nothing is written, and the earlier values or the defaults
        // keep applying.
        configDocument.loginWizard?.let { loginWizardJson ->
            preferences.get().edit()
                .putBoolean(REMINDER_ENABLED, loginWizardJson.reminderEnabled)
                .putLong(WIZARD_SHOWN_TIMEOUT, loginWizardJson.wizardShownTimeout)
                .putLong(REMINDER_TIMEOUT, loginWizardJson.reminderTimeout)
                .putInt(WIZARD_MAX_SHOW_COUNT, loginWizardJson.wizardMaxShowCount)
                .apply()
        }
    }

    /**
     * The Lazy is resolved on every read. The values are never cached here, so a new persist shows
     * up right away.
     */
    val isReminderEnabled: Boolean
        get() = preferences.get().getBoolean(REMINDER_ENABLED, DEFAULT_REMINDER_ENABLED)

    val wizardShownTimeout: Long
        get() = preferences.get().getLong(WIZARD_SHOWN_TIMEOUT, DEFAULT_WIZARD_SHOWN_TIMEOUT)

    val reminderTimeout: Long
        get() = preferences.get().getLong(REMINDER_TIMEOUT, DEFAULT_REMINDER_TIMEOUT)

    val wizardMaxShowCount: Int
        get() = preferences.get().getInt(WIZARD_MAX_SHOW_COUNT, DEFAULT_WIZARD_MAX_SHOW_COUNT)

    override fun postConfigHook() {
    }

    companion object {
        const val DEFAULT_REMINDER_ENABLED = true
        /**
         * This is 86,400,000 ms. The Long factor at the end makes the product a Long.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        /**
         * 7 × 86,400,000 = 604,800,000 ms.
         */
        const val DEFAULT_WIZARD_SHOWN_TIMEOUT = 7 * DAY_MILLIS
        /**
         * 3 × 86,400,000 = 259,200,000 ms.
         */
        const val DEFAULT_REMINDER_TIMEOUT = 3 * DAY_MILLIS
        private const val DEFAULT_WIZARD_MAX_SHOW_COUNT = 2
        private const val REMINDER_ENABLED = "login.wizard.reminder.enabled"
        private const val WIZARD_SHOWN_TIMEOUT = "login.wizard.shown.timeout.ms"
        private const val REMINDER_TIMEOUT = "login.wizard.reminder.timeout.ms"
        private const val WIZARD_MAX_SHOW_COUNT = "login.wizard.max.show.count"
    }
}

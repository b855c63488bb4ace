/*
 * Decides whether the login wizard reminder may be shown and builds the ordered list of wizard
 * steps for an account. The optional steps come from LoginModuleAdapter, and
 * getSortedLoginWizardSteps appends a SuccessWizardStep and sorts everything with
 * LOGIN_WIZARD_COMPARATOR. That comparator ranks steps by their class simple name in
 * WIZARD_STEP_SORTING_MAP. Show times, show count and target group are read from and written to
 * LoginWizardStorage, while limits come from the adapter's remote config and the clock from
 * TimeProvider.
 */
package com.meltarix.portal.android.mail.login.view.wizard

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.tracking.helper.TimeProvider

class LoginWizardHelper(
    private val context: Context,
    private val loginWizardStorage: LoginWizardStorage,
    private val loginModuleAdapter: LoginModuleAdapter,
    private val timeProvider: TimeProvider
) {
    companion object {
        /**
         * getValue uses the map's default, so a step class missing from the map gets Int.MAX_VALUE
         * - 1 instead of throwing, and sorts after all known steps but before the success step.
         */
        internal val LOGIN_WIZARD_COMPARATOR = Comparator<LoginWizardStep> { first, second ->
            compareValues(
                WIZARD_STEP_SORTING_MAP.getValue(first::class.simpleName),
                WIZARD_STEP_SORTING_MAP.getValue(second::class.simpleName)
            )
        }
    }

    fun shouldShowLoginWizardReminder(accountUuid: String?): Boolean {
        // A null or blank uuid returns false before any storage or adapter access.
        if (accountUuid.isNullOrBlank()) return false
        val remoteConfig = loginModuleAdapter.loginWizardRemoteConfig
        val currentTime = timeProvider.currentTimeMillis
        // The comparison is strict. For example, with lastShownWizard 1000 and a timeout of 500, a
        // current time of 1600 passes, but exactly 1500 does not.
        val timeoutPassed = (loginWizardStorage.lastShownWizard + remoteConfig.wizardShownTimeout) < currentTime
        val reminderTimeoutPassed = (loginWizardStorage.lastShownReminder + remoteConfig.reminderTimeout) < currentTime
        // The check uses <=, so the reminder can still show when the stored count equals the
        // configured maximum.
        val maxShowCountNotReached = loginWizardStorage.wizardShownCount <= remoteConfig.wizardMaxShowCount
        // The no-op callback only fills the required parameter, because these steps are counted
        // and never shown.
        val disabledFeatureExists = getOptionalLoginWizardSteps(
            accountUuid,
            object : LoginWizardHostCallback {
                override fun onActivated() {}
                override fun showError(errorMessage: String) {}
            }
        ).isNotEmpty()
        return remoteConfig.isReminderEnabled &&
            disabledFeatureExists &&
            maxShowCountNotReached &&
            timeoutPassed &&
            reminderTimeoutPassed
    }

    fun getSortedLoginWizardSteps(accountUuid: String, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> {
        return getOptionalLoginWizardSteps(accountUuid, loginWizardHostCallback)
            .plus(SuccessWizardStep(context, loginWizardHostCallback))
            .sortedWith(LOGIN_WIZARD_COMPARATOR)
    }

    private fun getOptionalLoginWizardSteps(accountUuid: String, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> {
        return loginModuleAdapter.getLoginWizardSteps(accountUuid, loginWizardHostCallback)
    }

    /**
     * This is true only once a show time greater than 0 has been stored.
     */
    fun lastShownTimeStampAvailable(): Boolean = loginWizardStorage.lastShownWizard > 0

    fun updateWizardShownTime() {
        loginWizardStorage.updateWizardShownTime()
    }

    fun updateWizardShownCount() {
        loginWizardStorage.updateWizardShownCount()
    }

    fun updateReminderShownTime() {
        loginWizardStorage.updateReminderShownTime()
    }

    fun getTargetGroupForTracking(source: Source) = when (source) {
        // Every other source yields "", which combineLabels later drops as a blank "variant="
        // label.
        Source.SNACKBAR -> loginWizardStorage.getTargetGroup()
        else -> ""
    }

    fun updateTargetGroup(source: Source) {
        when (source) {
            // Only INSTALL writes a target group, and any other source leaves the stored value
            // unchanged.
            Source.INSTALL -> loginWizardStorage.setTargetGroup("tg1")
            else -> return
        }
    }
}

/**
 * The ranks are CardDav 0, CalDav 1, the auto-upload step (matched by its literal name) 2,
 * NewsPush 3, and Success Int.MAX_VALUE, so the success step always sorts last.
 */
internal val WIZARD_STEP_SORTING_MAP =
    mapOf(
        CardDavWizardStep::class.simpleName to 0,
        CalDavWizardStep::class.simpleName to 1,
        "AutoUploadLoginWizardStep" to 2,
        NewsPushWizardStep::class.simpleName to 3,
        SuccessWizardStep::class.simpleName to Int.MAX_VALUE
    ).withDefault { Int.MAX_VALUE - 1 }

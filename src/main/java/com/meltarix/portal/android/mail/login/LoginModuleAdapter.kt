/*
 * Declares what the login module needs from its host: sign-in, wizard steps, account lookups, and
 * the wizard's remote timing and count limits.
 */
package com.meltarix.portal.android.mail.login

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import io.reactivex.Observable

interface LoginModuleAdapter {
    val loginWizardRemoteConfig: LoginWizardRemoteConfig

    fun signIn(address: String, password: String): Observable<String>

    fun getLoginWizardSteps(accountUuid: String, callback: LoginWizardHostCallback): List<LoginWizardStep>

    fun getAccountId(accountUuid: String): Long

    fun accountListSize(): Int

    fun getHostActivityIntent(accountUuid: String): Intent
}

/**
 * Holds the reminder switch, two timeouts and the maximum number of wizard showings, as delivered
 * by the host.
 */
data class LoginWizardRemoteConfig(
    val isReminderEnabled: Boolean,
    val wizardShownTimeout: Long,
    val reminderTimeout: Long,
    val wizardMaxShowCount: Int,
)

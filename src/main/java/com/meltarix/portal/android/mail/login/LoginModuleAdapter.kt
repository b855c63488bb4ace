package com.meltarix.portal.android.mail.login

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import io.reactivex.Observable

/** What the login module needs from the app: signing in, and the post-login wizard's data. */
interface LoginModuleAdapter {
    val loginWizardRemoteConfig: LoginWizardRemoteConfig

    /** Sets up the account of [address]; emits its uuid, or fails with the server's refusal. */
    fun signIn(address: String, password: String): Observable<String>

    fun getLoginWizardSteps(accountUuid: String, callback: LoginWizardHostCallback): List<LoginWizardStep>

    fun getAccountId(accountUuid: String): Long

    fun accountListSize(): Int

    /** The host screen, to be shown once the account is set up. */
    fun getHostActivityIntent(accountUuid: String): Intent
}

/** The remote configuration of the post-login wizard's reminder. */
data class LoginWizardRemoteConfig(
    val isReminderEnabled: Boolean,
    val wizardShownTimeout: Long,
    val reminderTimeout: Long,
    val wizardMaxShowCount: Int,
)

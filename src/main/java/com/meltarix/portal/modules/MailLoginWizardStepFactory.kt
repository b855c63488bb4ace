/*
 * Leaves the choice of login wizard steps to the function given at construction, and returns its
 * list unchanged for each account and callback.
 */
package com.meltarix.portal.modules

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep

class MailLoginWizardStepFactory(private val steps: (HostAccount, LoginWizardHostCallback) -> List<LoginWizardStep>) {
    fun getEnabledLoginWizardSteps(account: HostAccount, callback: LoginWizardHostCallback): List<LoginWizardStep> =
        steps(account, callback)
}

/*
 * Mail module's side of the login flow. Sign-in runs the automatic account setup command and emits
 * the new account's uuid. The other methods take that uuid to gather the login wizard steps, look
 * up the account id and build the intent that opens the host activity.
 */
package com.meltarix.portal.ui.login

import android.content.Context
import android.content.Intent
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.LoginWizardRemoteConfig
import com.meltarix.portal.cocosconfig.ConfigUpdater
import com.meltarix.portal.commands.CocosCommandProvider
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeGrantHandler
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.manager.ConfigHandler
import com.meltarix.portal.manager.LoginWizardConfigBlock
import com.meltarix.portal.modules.MailHostApi
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.ui.HostActivity
import io.reactivex.Observable
import javax.inject.Inject

class MailLoginAdapter @Inject constructor(
    private val context: Context,
    private val cocosCommandProvider: CocosCommandProvider,
    private val preferences: Preferences,
    private val commandFactory: CommandFactory,
    private val authorizationCodeGrantHandler: AuthorizationCodeGrantHandler,
    private val configUpdater: ConfigUpdater,
    private val configHandler: ConfigHandler,
    private val featureManager: FeatureManager,
    private val loginWizardConfigBlock: LoginWizardConfigBlock,
) : LoginModuleAdapter {

    override val loginWizardRemoteConfig: LoginWizardRemoteConfig
        get() = with(loginWizardConfigBlock) {
            // The four values are copied from the config block on every read.
            LoginWizardRemoteConfig(isReminderEnabled, wizardShownTimeout, reminderTimeout, wizardMaxShowCount)
        }

    override fun signIn(address: String, password: String): Observable<String> =
        commandFactory.createAutomaticAccountSetupCommand(address, password).map { it.uuid }

    override fun getLoginWizardSteps(accountUuid: String, callback: LoginWizardHostCallback): List<LoginWizardStep> {
        val hostApi = ComponentProvider.getApplicationComponent().hostApi as MailHostApi
        // An unknown uuid gives no wizard steps.
        val hostAccount = hostApi.hostAccounts.firstOrNull { it.uuid == accountUuid } ?: return emptyList()
        // Collects the steps of every enabled module, in the modules' order, into one list.
        return ComponentProvider.getApplicationComponent().modulesManager.getOrderedEnabledModules()
            .flatMap { it.module.getLoginWizardSteps(hostAccount, callback) }
    }

    /**
     * Returns -1 when no account has the uuid.
     */
    override fun getAccountId(accountUuid: String): Long = preferences.getAccount(accountUuid)?.id ?: -1L

    override fun accountListSize(): Int = preferences.accounts.size

    /** The host opens on the account that has just signed in. */
    override fun getHostActivityIntent(accountUuid: String): Intent =
        Intent(context, HostActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(MailIntentResolver.EXTRA_ACCOUNT_ID, getAccountId(accountUuid))
}

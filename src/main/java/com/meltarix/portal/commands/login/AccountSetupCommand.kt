/*
 * Signs a user in, by password or by authorization code, and turns the granted tokens into a
 * saved, configured account. Both commands pass their token request to setUpAccount. That function
 * asks for the sign-in communicator with no account and stores the tokens under a new Account's
 * uuid. It then reads the account info through the communicator for that uuid, fills in and saves
 * the account, refreshes folders, reschedules polling and registers for push. A RequestException
 * at any step, including the steps after saving, becomes a CommandException about an unreachable
 * server.
 */
package com.meltarix.portal.commands.login

import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.Command
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.commands.login.authcodegrant.AuthorizationCodeContainer
import com.meltarix.portal.core.restmail.RESTPushRegistrar
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.responses.TokenResponse
import com.meltarix.portal.push.FirebasePushPreferences
import retrofit2.Response
import standin.push.PushDelivery
import timber.log.Timber
import java.util.Locale

class AccountSetupCommand(private val mail: String, private val password: String) : Command<Account> {
    override fun doCommand(): Account = setUpAccount { it.signIn(mail, password) }
}

class AccountSetupWithAuthCodeCommand(private val container: AuthorizationCodeContainer) : Command<Account> {
    override fun doCommand(): Account =
        setUpAccount { it.signInWithAuthorizationCode(container.code, container.redirectUri) }
}

private fun setUpAccount(tokenRequest: (MailCommunicator) -> Response<TokenResponse>): Account {
    val component = ComponentProvider.getApplicationComponent()
    val communicators = component.mailCommunicatorProvider
    try {
        // No account exists yet, so the sign-in communicator is requested with a null uuid.
        val response = tokenRequest(communicators.getSignInCommunicator(null) ?: throw CommandException("No mail server is set"))
        // A body is used only from a successful response; otherwise the refusal text becomes the
        // error message.
        val tokens = response.body()?.takeIf { response.isSuccessful } ?: throw CommandException(refusal(response))
        val account = Account()
        // The tokens are stored before the account-info call, which goes through the communicator
        // for this same uuid.
        component.tokenAuthenticatorProvider.storeTokens(account.uuid, tokens.accessToken, tokens.refreshToken)
        val info = communicators.getSignInCommunicator(account.uuid)!!.getAccountInfo().body()
            ?: throw CommandException("The mail server did not name the account")
        account.email = info.email
        account.loginName = info.email
        account.name = info.name
        account.newsletterWebViewUri = info.newsletterWebViewUri
        account.mobileContextEndpoint = info.mobileContextEndpoint
        account.obfuscatedUserIdForIAP = info.obfuscatedUserId
        account.automaticCheckIntervalMinutes = DEFAULT_CHECK_INTERVAL_MINUTES
        account.isUsingPush = true
        // the folders are fetched below in this language: the folder list operation sends their ETag only for it
        account.foldersLanguage = Locale.getDefault().language
        account.save(component.preferences, true)
        try {
            component.mailFolderTreeRefresher.refreshFolders(account)
        } catch (e: CommandException) {
            Timber.w(e, "Folders of the new account not fetched")
        }
        component.pollController.reschedulePoll()
        // the device's push token, as the push service issues it, registered for the new account
        FirebasePushPreferences().storePushToken(PushDelivery.token(component.application))
        RESTPushRegistrar().registerCloudMessaging(false)
        return account
    } catch (e: RequestException) {
        throw CommandException("The mail server cannot be reached")
    }
}

private const val DEFAULT_CHECK_INTERVAL_MINUTES = 15

/**
 * Uses error_description from a JSON error body, so {"error_description":"bad password"} yields
 * "bad password". An empty body, unparsable JSON or a missing field gives "Sign-in refused (401)"
 * for a 401.
 */
private fun refusal(response: Response<*>): String = response.errorBody()?.string()
    ?.let { runCatching { ObjectMapper().readTree(it).path("error_description").asText(null) }.getOrNull() }
    ?: "Sign-in refused (${response.code()})"

/*
 * Adapts the newsletter web view module to the app by forwarding its requests: starting mail
 * compose and message views, reading and changing per-account settings in Preferences, fetching
 * access tokens through the account's MailCommunicator, and reporting handled exceptions to the
 * CrashManager. Opening a mail from the web view goes through preloadAndStoreMailMetadata, which
 * looks the mail up locally by its remote UUID. If nothing is found, it runs a blocking search and
 * looks again before building a MailClickedInfo. getTrackingData gathers tracking parameters into
 * one ordered map from the tracking plugin, device info, the account's consent string and its pay
 * status.
 */
package com.meltarix.portal.ui.newsletter

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity

import com.meltarix.portal.account.AccountUnavailableException
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.tracking.data.TrackingAccountInfo
import com.meltarix.portal.android.mail.tracking.helper.AndroidOsInfoWrapper
import com.meltarix.portal.android.mail.tracking.helper.UserAgentIdProvider
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.helper.Interactions
import com.meltarix.portal.manager.PayMailManager
import com.meltarix.portal.network.MailCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.newsletter.MailClickedInfo
import com.meltarix.portal.newsletter.NewsletterWebViewModuleAdapter
import com.meltarix.portal.newsletter.tracking.NewsletterTracker
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.maillist.MailComposeStarter
import com.meltarix.portal.ui.search.SearchRepo

import java.io.IOException
import java.util.LinkedHashMap

class NewsletterWebViewAdapterImpl(
    private val mailComposeStarter: MailComposeStarter,
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val mailRepository: MailRepository,
    private val searchRepo: SearchRepo,
    private val crashManager: CrashManager,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val payMailManager: PayMailManager
) : NewsletterWebViewModuleAdapter {

    override fun startMailCompose(activity: Activity, accountId: Long) {
        mailComposeStarter.startCompose(activity, accountId)
    }

    override fun startMailDetails(activity: Activity, mailUClickedInfo: MailClickedInfo) {
        Interactions.startViewMessage(
            activity,
            mailUClickedInfo.accountId,
            mailUClickedInfo.folderId,
            mailUClickedInfo.messageId,
            "",
            null,
            listOf(mailUClickedInfo.mailUuid),
            false
        )
    }

    override fun userDisableNewsletterWebview(accountId: Long) {
        // If no account matches the id, nothing is changed.
        preferences.getAccount(accountId)?.setIsNewsletterWebViewUserEnabled(false)
    }

    @Throws(
        AuthenticatorException::class,
        OperationCanceledException::class,
        AccountUnavailableException::class,
        IOException::class
    )
    override fun getAccessToken(accountId: Long, scope: String, forceRefresh: Boolean): String? {
        val account = preferences.getAccount(accountId)
        val mailCommunicator: MailCommunicator = mailCommunicatorProvider.getMailCommunicator(account?.uuid)
        // With forceRefresh the token for the scope is refreshed; otherwise the communicator's
        // current token is requested.
        return if (forceRefresh) {
            mailCommunicator.forceRefreshTokenForScope(scope)
        } else {
            mailCommunicator.provideAccessToken(scope)
        }
    }

    override fun getNewsletterWebViewUri(accountId: Long): String? =
        preferences.getAccount(accountId)?.newsletterWebViewUri

    @Throws(NoNetworkCommandException::class)
    override suspend fun preloadAndStoreMailMetadata(
        mailUuid: String,
        accountId: Long,
        newsletterTracker: NewsletterTracker
    ): MailClickedInfo? = findMailsByRemoteUuid(accountId, mailUuid).run {
        // When the local database has no mail for this UUID, the search loads its metadata and the
        // lookup is repeated, with the tracker recording the request before and the load after; if
        // the second lookup is still empty, null is returned.
        if (isEmpty()) {
            newsletterTracker.trackOnMetadataForMailDetailRequested(accountId)
            searchRepo.searchBlocking(listOf(mailUuid), accountId)
            newsletterTracker.trackOnMetadataForMailDetailLoaded(accountId)
            findMailsByRemoteUuid(accountId, mailUuid)
        } else {
            this
        }.firstOrNull()?.let {
            MailClickedInfo(
                accountId = it.accountId,
                folderId = it.folderId,
                messageId = it.id,
                timeStamp = it.internalDate,
                mailUuid = mailUuid
            )
        }
    }

    /**
     * Remote UUIDs are matched in a relative path form, so a web UUID "abc" is looked up as
     * "../../Mail/abc".
     */
    private fun findMailsByRemoteUuid(
        accountId: Long,
        mailWebUuid: String
    ): List<MailEntity> =
        mailRepository.getMailsByRemoteUuids(
            accountId,
            listOf("../../Mail/$mailWebUuid")
        )

    /**
     * LinkedHashMap keeps insertion order, so the parameters come out in the order they are put
     * below, starting with the fixed "b" entry.
     */
    override fun getTrackingData(
        accountId: Long,
        userAgentIdProvider: UserAgentIdProvider,
        newsletterOriginTracker: NewsletterTracker.OriginTracker
    ): Map<String, String> = LinkedHashMap<String, String>().apply {
        put("b", "mma")
        trackingModulePlugin
            .defaultTrackingAccountInfo
            ?.also { trackingAccountInfo: TrackingAccountInfo ->
                put("brand", trackingAccountInfo.brand.name)
                // Country is added for one brand name only, and a missing ISO code is sent as an
                // empty string.
                if (trackingAccountInfo.brand.name == "gmx") {
                    put("country", trackingAccountInfo.profile.countryIso.orEmpty())
                }
                put("hid", trackingAccountInfo.profile.hashedAccountId)
            }
        trackingModulePlugin
            .lastUsedAccountInfo
            ?.also { lastUsedAccountInfo ->
                put("abrand", lastUsedAccountInfo.brand.name)
                put("ahid", lastUsedAccountInfo.profile.hashedAccountId)
                lastUsedAccountInfo
                    .testGroup
                    ?.takeIf { it.isNotEmpty() }
                    ?.also {
                        put("testgroup", it.toString())
                    }
            }
        val appInfo = trackingModulePlugin.appInfo
        put("appbrand", appInfo.appBrandString)
        put("device", AndroidOsInfoWrapper.getDeviceString())
        put("version", appInfo.versionName)
        put("os", AndroidOsInfoWrapper.getSdkInt().toString())
        put("uaid", userAgentIdProvider.getUserAgentId())
        // tcstring is omitted when no account matches the id or the account has no TC string.
        preferences.getAccount(accountId)
            ?.getTcString()
            ?.also {
                put("tcstring", it)
            }
        // premium is "1" for a pay mail account and "0" otherwise.
        put("premium", if (payMailManager.isPayMailAccount(accountId)) "1" else "0")
        put("source", newsletterOriginTracker.origin.value)
    }

    override fun submitExceptionToSentry(throwable: Throwable) {
        // Every exception submitted here carries the same "NewsletterWebView" label.
        crashManager.submitHandledCrash(throwable, "NewsletterWebView")
    }
}

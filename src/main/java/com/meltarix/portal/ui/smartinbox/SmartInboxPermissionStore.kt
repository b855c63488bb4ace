package com.meltarix.portal.ui.smartinbox

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.worker.TracoUpdateWorker
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/**
 * The accounts' smart-inbox permissions, kept on the mail server. Locally it keeps whether an
 * account still has to decide (the host then shows the wizard).
 */
class SmartInboxPermissionStore(private val context: Context) {
    private val preferences = context.getSharedPreferences("smart_inbox_permissions", Context.MODE_PRIVATE)

    fun shouldShowSmartInboxOnBoardingWizard(accountUuid: String): Boolean =
        preferences.getBoolean(KEY_DECISION_PENDING + accountUuid, false)

    fun setDecisionPending(accountUuid: String, pending: Boolean) {
        preferences.edit().putBoolean(KEY_DECISION_PENDING + accountUuid, pending).apply()
    }

    /** Stores the choice on the server, then the account follows its permissions: false when the server refuses it. */
    fun uploadPermission(accountUuid: String, data: PermissionData): Single<Boolean> = Single.fromCallable {
        val component = ComponentProvider.getApplicationComponent()
        if (!component.connectivityManagerWrapper.isConnectedToInternet) throw NoNetworkCommandException("No network")
        component.mailCommunicatorProvider.getMailCommunicator(accountUuid)
            .setPermission(data.type.name, data.status.name, data.version).isSuccessful
            .also { if (it) reloadPermissions(accountUuid).blockingGet() }
    }

    /** The permissions that the account has decided on. */
    fun downloadPermissions(accountUuid: String): Observable<PermissionData> = Observable.defer {
        val answer = ComponentProvider.getApplicationComponent().mailCommunicatorProvider.getMailCommunicator(accountUuid).getPermissions()
        val list = answer.body()?.takeIf { answer.isSuccessful }
            ?: error("Permissions not loaded: ${answer.code()}")
        Observable.fromIterable(list.mapNotNull { entry ->
            runCatching {
                PermissionData(PermissionStatus.valueOf(entry.getValue("status")), PermissionType.valueOf(entry.getValue("type")), entry["version"].orEmpty())
            }.getOrNull()
        })
    }

    /**
     * Loads the permissions and stores what follows from them: whether the account still has to
     * decide on the smart inbox, and its categories (one inbox) following the smart-inbox choice.
     * False when they could not be loaded.
     */
    fun reloadPermissions(accountUuid: String): Single<Boolean> = Single.fromCallable {
        // One reload at a time: two changes uploaded at once (the smart inbox and package tracking
        // switched off together) must not let the older download be stored last.
        synchronized(this) {
            downloadPermissions(accountUuid).toList().map { list ->
                val data = SmartInboxSettingsData.fromPermissionsList(list)
                setDecisionPending(accountUuid, data.smartInbox == PermissionStatus.UNKNOWN)
                ComponentProvider.getApplicationComponent().preferences.getAccount(accountUuid)?.let { followPermissions(it, data) }
                true
            }.onErrorReturnItem(false).blockingGet()
        }
    }

    /**
     * The one inbox with the newsletter and social-media categories follows the decided smart inbox,
     * the orders category package tracking. On a change the folders are fetched anew, which creates
     * or removes the category folders, the mail list learns the new one-inbox state when it shows
     * again, and newly active orders update the tracking consents.
     */
    private fun followPermissions(account: Account, data: SmartInboxSettingsData) {
        val component = ComponentProvider.getApplicationComponent()
        fun state() = listOf(account.isOneInboxActive, account.isSmartInboxNewsletterActive, account.isSocialMediaCategoryActive, account.isOrdersCategoryActive)
        val before = state()
        if (data.smartInbox != PermissionStatus.UNKNOWN) {
            val on = data.smartInbox == PermissionStatus.VALID
            if (on != account.isOneInboxActive) {
                component.preferences.preferences.edit()
                    .putBoolean("siSettingsOneInboxSwitchChanged", true).putBoolean("siSettingsOneInboxSwitchValue", on).apply()
            }
            account.isOneInboxActive = on
            account.isSmartInboxNewsletterActive = on
            account.isSocialMediaCategoryActive = on
        }
        if (data.packageTracking != PermissionStatus.UNKNOWN) account.isOrdersCategoryActive = data.packageTracking == PermissionStatus.VALID
        if (state() == before) return
        account.foldersEtag = null
        account.save(component.preferences, true)
        try {
            component.mailFolderTreeRefresher.refreshFolders(account)
        } catch (e: CommandException) {
            Timber.w(e, "Category folders not updated")
        }
        if (account.isOrdersCategoryActive && !before[3]) TracoUpdateWorker.Enqueuer(context).enqueue(account.id)
    }

    private companion object {
        const val KEY_DECISION_PENDING = "decision_pending_"
    }
}

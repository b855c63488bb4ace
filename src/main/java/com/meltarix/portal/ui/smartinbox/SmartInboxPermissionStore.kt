package com.meltarix.portal.ui.smartinbox

import android.content.Context
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.injection.ComponentProvider
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The accounts' smart-inbox permissions, kept on the mail server. Locally it keeps whether an
 * account still has to decide (the host then shows the wizard).
 */
class SmartInboxPermissionStore(context: Context) {
    private val preferences = context.getSharedPreferences("smart_inbox_permissions", Context.MODE_PRIVATE)

    fun shouldShowSmartInboxOnBoardingWizard(accountUuid: String): Boolean =
        preferences.getBoolean(KEY_DECISION_PENDING + accountUuid, false)

    fun setDecisionPending(accountUuid: String, pending: Boolean) {
        preferences.edit().putBoolean(KEY_DECISION_PENDING + accountUuid, pending).apply()
    }

    /** Stores the choice on the server: false when the server refuses it. */
    fun uploadPermission(accountUuid: String, data: PermissionData): Single<Boolean> = Single.fromCallable {
        val component = ComponentProvider.getApplicationComponent()
        if (!component.connectivityManagerWrapper.isConnectedToInternet) throw NoNetworkCommandException("No network")
        component.mailCommunicatorProvider.getMailCommunicator(accountUuid)
            .setPermission(data.type.name, data.status.name, data.version).isSuccessful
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
    fun reloadPermissions(accountUuid: String): Single<Boolean> = downloadPermissions(accountUuid).toList().map { list ->
        val smartInbox = SmartInboxSettingsData.fromPermissionsList(list).smartInbox
        setDecisionPending(accountUuid, smartInbox == PermissionStatus.UNKNOWN)
        val preferences = ComponentProvider.getApplicationComponent().preferences
        if (smartInbox != PermissionStatus.UNKNOWN) preferences.getAccount(accountUuid)?.run {
            isOneInboxActive = smartInbox == PermissionStatus.VALID
            save(preferences)
        }
        true
    }.onErrorReturnItem(false)

    private companion object {
        const val KEY_DECISION_PENDING = "decision_pending_"
    }
}

/*
 * Drives the host screen by publishing LiveData for the smart inbox wizard, module badges shown
 * and cleared, mail-sent events and an account toggle. Attention messages flow from the enabled
 * modules into AttentionMessageSharedPreferences, which holds at most one current message.
 * checkForAttentionMessageInModules either reuses or expires that stored message or picks a fresh
 * one at random, and the badge LiveData follows each save or clear. The store calls back through
 * the listener registered in init until onCleared removes it, and the mail-sent subscription lives
 * in compositeDisposable until that same point.
 */
package com.meltarix.portal.ui.hostactivity

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.modules.AttentionMessageSharedPreferencesListener
import com.meltarix.portal.modules.ModuleType
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaHelper
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.util.viewmodel.Event
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlin.random.Random

class HostActivityViewModel(
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val attentionMessageSharedPreferences: AttentionMessageSharedPreferences,
    private val featureManager: FeatureManager,
    val backgroundDispatcher: CoroutineContext,
    private val mailSentEventDispatcher: MailSentEventDispatcher,
    private val defaultSharedPreferences: SharedPreferences,
    private val mailQuotaHelper: MailQuotaHelper,
    private val preferences: Preferences
) : ViewModel(), AttentionMessageSharedPreferencesListener {

    val shouldShowSmartInboxWizard = MutableLiveData<Event<String>>()

    val showBadgeLiveData = MutableLiveData<ModuleType>()
    val clearBadgeLiveData = MutableLiveData<ModuleType>()

    /**
     * Owns the mail-sent subscription; once it is disposed in onCleared, any later add disposes
     * the new subscription at once.
     */
    val compositeDisposable = CompositeDisposable()

    private val _mailSentEventSingleLiveData = SingleLiveData<MailSentEvent>()
    val mailSentEventSingleLiveData: LiveData<MailSentEvent>
        get() = _mailSentEventSingleLiveData

    /**
     * Holds null until the first toggle and is exposed read-only as isAccountClicked.
     */
    private val isAccountChanged: MutableLiveData<Boolean> = MutableLiveData()

    val isAccountClicked: LiveData<Boolean>
        get() = isAccountChanged

    init {
        attentionMessageSharedPreferences.setListener(this)
    }

    fun toggleAccountChangeValue() {
        // Null and false both become true, and true becomes false, so the first call always yields
        // true.
        isAccountChanged.value = isAccountChanged.value == null || isAccountChanged.value == false
    }

    private fun isHighlightModuleFeatureEnabled(): Boolean {
        return featureManager.isFeatureEnabled(FeatureEnum.HIGHLIGHT_MODULE)
    }

    /**
     * Subscribe to mail-sent events.
     */
    fun subscribeToMailSentEventDispatcher(accountId: Long) {
        // The account id is set on the shared dispatcher before subscribing; a later call
        // overwrites it and adds a second subscription alongside the first.
        mailSentEventDispatcher.accountId = accountId
        // postValue lets events arrive on any thread; stream errors are only logged, and such an
        // error ends that subscription.
        compositeDisposable.add(
            mailSentEventDispatcher.subscribe()
                .subscribe({ _mailSentEventSingleLiveData.postValue(it) }, { Timber.e(it) })
        )
    }

    /**
     * Check and display a showBadgePoint on module if message exists or isn't expired
     */
    fun checkForAttentionMessageInModules(
        orderedEnabledModules: List<ModulesAdapter>,
        hostAccount: HostAccount?,
        currentModuleType: ModuleType
    ) {
        // Without an account, or with HIGHLIGHT_MODULE off, nothing is shown or cleared.
        if (hostAccount != null && isHighlightModuleFeatureEnabled()) {
            val currentAttentionMessageType = attentionMessageSharedPreferences.currentAttentionMessageType
            if (currentAttentionMessageType != null) {
                // A stored message whose expiration is before now is dropped, and dropping it also
                // posts a clear for its badge.
                if (attentionMessageSharedPreferences.currentAttentionMessageExpiration < Date().time) {
                    clearAttentionMessage()
                } else {
                    val type = currentAttentionMessageType.toModuleType()
                    // No badge is posted for the module the user is already in.
                    if (type != currentModuleType) {
                        showBadgeLiveData.postValue(type)
                    }
                }
            } else {
                // The modules are asked only when nothing is stored; modules that return null add
                // nothing.
                val notExpiredListOfMessagesFromAllModules = mutableListOf<AttentionMessage>()
                for (module in orderedEnabledModules) {
                    module.getAttentionMessage(hostAccount)?.let {
                        notExpiredListOfMessagesFromAllModules.add(it)
                    }
                }

                // Example: modules A, B and C return messages, B is the current module and C's
                // message has expired, so only A's message remains and is chosen.
                val notExpiredNotShownAttentionMessages = notExpiredListOfMessagesFromAllModules
                    .filterNot { it.type.toModuleType() == currentModuleType }
                    .filter { System.currentTimeMillis() < it.expirationDate }
                    .toMutableList()

                if (notExpiredNotShownAttentionMessages.isNotEmpty()) {
                    // Each remaining message is equally likely; if none remain, the store stays
                    // empty and the next call asks the modules again.
                    val randomActiveAttentionMessage = notExpiredNotShownAttentionMessages.random(Random)
                    setAttentionMessage(randomActiveAttentionMessage)

                    // The first module of the message's type is told that its message was
                    // displayed; if no module matches, none is told.
                    orderedEnabledModules.firstOrNull {
                        it.getModuleType() == randomActiveAttentionMessage.type.toModuleType()
                    }?.onAttentionMessageDisplayed(randomActiveAttentionMessage.id)
                }
            }
        }
    }

    /**
     * Request to show smart inbox wizard to the user.
     * Runs as NonCancellable so that it completes even if the view model scope is cancelled.
     */
    fun triggerSmartInboxWizard(accountUuid: String) = viewModelScope.launch(backgroundDispatcher + NonCancellable) {
        if (smartInboxPermissionStore.shouldShowSmartInboxOnBoardingWizard(accountUuid)) {
            shouldShowSmartInboxWizard.postValue(Event(accountUuid))
        }
    }

    /**
     * Clears the current AttentionMessage if it belongs to the module requesting the dismissal.
     *
     * @param moduleType The Type of the module requesting the AttentionMessage data to be dismissed.
     * @return `true` if the current attention message is now gone given the new dismissal request.
     */
    fun dismissAttentionMessageForModule(moduleType: ModuleType): Boolean {
        // The conversion may give null, which never counts as a match.
        val moduleTypeToDismiss = moduleType.toAttentionMessageType()
        if (isDismissingCurrentAttentionType(moduleTypeToDismiss)) {
            clearAttentionMessage()
            return true
        }
        return false
    }

    /**
     * @param moduleTypeToDismiss The AttentionMessage Type of the module requested to dismiss the message.
     * @return `true` if the module requesting dismissed is the owner of the current Attention Message.
     */
    private fun isDismissingCurrentAttentionType(moduleTypeToDismiss: AttentionMessage.Type?): Boolean {
        val currentAttentionMessageType = attentionMessageSharedPreferences.currentAttentionMessageType
        // The null check stops a module with no attention type from matching when no message is
        // stored.
        return moduleTypeToDismiss != null && moduleTypeToDismiss == currentAttentionMessageType
    }

    fun clearAttentionMessage() {
        // With nothing stored this is a no-op, so no clear is posted.
        attentionMessageSharedPreferences.currentAttentionMessageType?.let {
            attentionMessageSharedPreferences.clearAttentionMessage()
            clearBadgeLiveData.postValue(it.toModuleType())
        }
    }

    fun setAttentionMessage(newAttentionMessage: AttentionMessage) {
        // The stored copy's expiration is capped: an expiration of 9000 with
        // maxAttentionMessageExpirationTime 5000 stores 5000, so checkForAttentionMessageInModules
        // treats it as expired from 5000 on.
        val maxAttentionMessage = AttentionMessage(
            newAttentionMessage.priority,
            newAttentionMessage.type,
            newAttentionMessage.id,
            min(newAttentionMessage.expirationDate, maxAttentionMessageExpirationTime)
        )
        attentionMessageSharedPreferences.saveAttentionMessage(maxAttentionMessage)
        with(newAttentionMessage) {
            // The badge uses the original message's type, which the stored copy shares.
            showBadgeLiveData.postValue(type.toModuleType())
        }
    }

    /**
     * Called by the store through the listener set in init.
     */
    override fun onAttentionMessageDismissRequired() {
        clearAttentionMessage()
    }

    override fun onCleared() {
        // Unregistering first stops store callbacks from reaching this cleared instance, and then
        // the mail-sent subscription is dropped.
        attentionMessageSharedPreferences.setListener(null)
        compositeDisposable.dispose()
        super.onCleared()
    }

    fun setFeedbackDialogShown(preferenceKey: String, isShown: Boolean) {
        // apply writes asynchronously and reports no failure.
        defaultSharedPreferences.edit()
            .putBoolean(preferenceKey, isShown)
            .apply()
    }

    /**
     * Runs on viewModelScope's default dispatcher and calls the helper once per account, in
     * getAccounts order; with no accounts nothing is called.
     */
    fun checkMailQuota() = viewModelScope.launch {
        preferences.getAccounts().forEach { account ->
            mailQuotaHelper.showUpsellNotificationOnLowQuota(account)
        }
    }
}

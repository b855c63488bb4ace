/*
 * Holds the settings screen's state as LiveData: the account list from preferences, account
 * deletion progress, events that open mail compose, and in-app update state. Account removal runs
 * through the injected suspend function, and the factory passes the same three dependencies to
 * each model it creates.
 */
package com.meltarix.portal.ui.settings.viewModel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.helper.update.UpdateAvailabilityState
import com.meltarix.portal.helper.update.UpdateStatus
import com.meltarix.portal.ui.settings.SettingsAccountAdapter
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val preferences: Preferences,
    private val tracker: Tracker,
    private val removeAccount: suspend (String) -> Unit,
) : ViewModel() {
    val inAppUpdateAvailability = MutableLiveData<UpdateAvailabilityState>()
    val inAppUpdateStatusListener: LiveData<UpdateStatus> = MutableLiveData()
    val openMailCompose: LiveData<Event<String>> = MutableLiveData()
    val accounts = MutableLiveData<List<SettingsAccountAdapter.Item>>()
    val accountDeletionProgress = MutableLiveData<Event<Boolean>>()
    val networkConnectionError: LiveData<Event<Unit>> = MutableLiveData()

    /**
     * The account list is loaded on creation, so observers get it without calling getAccounts.
     */
    init {
        getAccounts()
    }

    fun getAccounts() {
        // An account without an email address shows empty text.
        accounts.value = preferences.accounts.map { SettingsAccountAdapter.Item(it.id, it.uuid, it.email.orEmpty()) }
    }

    fun deleteAccount(accountUuid: String) {
        accountDeletionProgress.value = Event(true)
        viewModelScope.launch {
            // Removal runs on the IO dispatcher, and join holds back the end of the progress and
            // the reload of the list until it has finished, back in the main-thread scope.
            launch(Dispatchers.IO) { removeAccount(accountUuid) }.join()
            accountDeletionProgress.value = Event(false)
            getAccounts()
        }
    }

    /**
     * The exposed LiveData is cast back to its mutable type to post an event with an empty string.
     */
    fun onFeedbackClicked() {
        (openMailCompose as MutableLiveData).value = Event("")
    }

    /**
     * Always reports the same unavailable state; starting and completing an update do nothing.
     */
    fun checkIfFlexibleUpdateIsAvailable() {
        inAppUpdateAvailability.value = UpdateAvailabilityState(false, 0)
    }

    fun startFlexibleUpdateIfAvailable(activity: Activity) = Unit

    fun completeInAppUpdate() = Unit

    fun trackPixels(section: HostTrackerSection) = tracker.callAccountIndependentTracker(section)
}

class SettingsViewModelFactory(
    private val preferences: Preferences,
    private val tracker: Tracker,
    private val removeAccount: suspend (String) -> Unit,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SettingsViewModel(preferences, tracker, removeAccount) as T
}

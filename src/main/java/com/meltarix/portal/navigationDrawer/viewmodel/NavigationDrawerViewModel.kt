/*
 * Keeps the navigation drawer's selected account and folder in a SavedStateHandle so both survive
 * process recreation, and exposes whether in-app upselling applies to the current account.
 * Changing account goes through updateAfterAccountChange, which writes the id to saved state and
 * then recomputes the upselling flag from the feature manager. The account object itself is looked
 * up anew from preferences on each read of account.
 */
package com.meltarix.portal.navigationDrawer.viewmodel

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.Folder

class NavigationDrawerViewModel(private val state: SavedStateHandle) : ViewModel() {
    private val component = ComponentProvider.getApplicationComponent()

    /**
     * Restored from saved state, falling back to -333 when no id was saved; only
     * updateAfterAccountChange changes it afterwards.
     */
    var accountId: Long = state[KEY_ACCOUNT_ID] ?: -333L
        private set

    val account: Account?
        get() = component.preferences.getAccount(accountId)

    /**
     * The setter writes through to saved state so the folder comes back with the ViewModel;
     * Folder.InvalidFolder is used when none was saved.
     */
    var selectedFolder: Folder = state[KEY_FOLDER] ?: Folder.InvalidFolder
        set(value) {
            field = value
            state[KEY_FOLDER] = value
        }

    val inAppUpdateIndicator: LiveData<Pair<Boolean, Int>> = MutableLiveData(false to 0)

    private val shouldShowUpSelling = MutableLiveData(false)
    val shouldShowUpSellingLiveData: LiveData<Boolean> = shouldShowUpSelling

    fun checkIfFlexibleUpdateIsAvailable() = Unit

    fun getShouldShowUpSelling() {
        shouldShowUpSelling.value = component.featureManager.isFeatureActivatedForAccount(account, FeatureEnum.IAP_UPSELLING)
    }

    /**
     * Order matters: the id must be set before getShouldShowUpSelling, because that reads account
     * through accountId.
     */
    fun updateAfterAccountChange(accountId: Long) {
        this.accountId = accountId
        state[KEY_ACCOUNT_ID] = accountId
        getShouldShowUpSelling()
    }

    fun trackIapEntryPoint(section: HostTrackerSection, mediaCode: String) {
        component.mailModuleTracker.callTracker(accountId, section, "mediacode=$mediaCode")
    }

    private companion object {
        const val KEY_ACCOUNT_ID = "NavigationDrawerFragment.AccountId"
        const val KEY_FOLDER = "NavigationDrawerFragment.Folder"
    }
}

/**
 * Passes the fragment's SavedStateHandle to the ViewModel; the unchecked cast holds only when the
 * requested class is NavigationDrawerViewModel.
 */
class NavigationDrawerViewModelFactory(owner: Fragment, defaultArgs: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
        NavigationDrawerViewModel(handle) as T
}

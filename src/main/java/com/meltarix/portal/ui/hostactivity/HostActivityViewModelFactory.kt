/*
 * Builds HostActivityViewModel for ViewModelProvider, passing its injected collaborators through
 * and supplying the rest: Dispatchers.IO as the background dispatcher and the default
 * SharedPreferences from context.
 */
package com.meltarix.portal.ui.hostactivity

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.ui.mailqoutaupsell.MailQuotaHelper
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import dagger.Lazy
import kotlinx.coroutines.Dispatchers

class HostActivityViewModelFactory(
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val attentionMessageSharedPreferences: AttentionMessageSharedPreferences,
    private val featureManager: FeatureManager,
    private val mailSentEventDispatcher: MailSentEventDispatcher,
    private val context: Context,
    private val mailQuotaHelper: MailQuotaHelper,
    private val preferences: Lazy<Preferences>
) : ViewModelProvider.Factory {

    /**
     * Whatever modelClass is requested, a HostActivityViewModel is returned through an unchecked
     * cast, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The Lazy Preferences is resolved only when this call runs, so it is not built until the
        // first view model is created.
        return HostActivityViewModel(
            smartInboxPermissionStore,
            attentionMessageSharedPreferences,
            featureManager,
            Dispatchers.IO,
            mailSentEventDispatcher,
            PreferenceManager.getDefaultSharedPreferences(context),
            mailQuotaHelper,
            preferences.get()
        ) as T
    }
}

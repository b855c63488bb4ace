/*
 * Creates MainFragmentViewModel from the injected dependencies, the IO dispatcher for its
 * background work, and the app's default shared preferences taken from the stored context.
 */
package com.meltarix.portal.ui.main

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.manager.FeedbackDialogConfigBlock
import kotlinx.coroutines.Dispatchers

class MainFragmentViewModelFactory(
    private val context: Context,
    private val preferences: Preferences,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val tracker: MailModuleTracker,
    private val featureManager: FeatureManager,
    private val feedbackDialogConfigBlock: FeedbackDialogConfigBlock,
    private val folderRepository: FolderRepository,
) : ViewModelProvider.Factory {

    /**
     * Whatever modelClass is passed in, a MainFragmentViewModel is built and cast unchecked. This
     * factory must therefore only be asked for that view model, or the caller gets a
     * ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainFragmentViewModel(
        preferences,
        folderHelperWrapper,
        Dispatchers.IO,
        tracker,
        featureManager,
        PreferenceManager.getDefaultSharedPreferences(context),
        feedbackDialogConfigBlock,
        folderRepository,
    ) as T
}

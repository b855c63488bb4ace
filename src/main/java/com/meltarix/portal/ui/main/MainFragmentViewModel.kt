/*
 * Backs the main mail screen by turning account picks, folder picks and smart-inbox intents into
 * LiveData that the screen observes, and by deciding whether the one-inbox feedback dialog may be
 * shown. Account switches look up the account's default folder on the background dispatcher and
 * post the account id together with that folder. Folder picks are wrapped in Event objects that
 * also carry whether the folder needs a special fragment. The feedback decision combines feature
 * flags, a config block and timestamps stored in shared preferences.
 */
package com.meltarix.portal.ui.main

import android.content.Intent
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackEventContent
import com.meltarix.portal.android.mail.feedbackdialog.FeedbackType
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.manager.FeedbackDialogConfigBlock
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.util.viewmodel.Event

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.max

/**
 * ViewModel class for main fragment
 */
class MainFragmentViewModel(
    private val preferences: Preferences,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val backgroundDispatcher: CoroutineContext,
    private val tracker: MailModuleTracker,
    private val featureManager: FeatureManager,
    private val defaultSharedPreferences: SharedPreferences,
    private val feedbackDialogConfigBlock: FeedbackDialogConfigBlock,
    private val folderRepository: FolderRepository
) : ViewModel(), AccountUiEvents, FolderSelectedListener {

    var wasAccountOneInbox = false

    /**
     * Holds the latest account id with its default folder; it is posted from background
     * coroutines, so observers receive it on the main thread.
     */
    private val _accountChangeLiveData = MutableLiveData<Pair<Long, Folder>>()
    val accountChangeLiveData: LiveData<Pair<Long, Folder>> = _accountChangeLiveData

    /**
     * onFolderSelected sets this at once, while openSmartInboxCategory posts it later, so the two
     * paths can reach observers in a different order than they were triggered.
     */
    private val _folderChangeLiveData = MutableLiveData<Event<FolderToOpen>>()
    val folderChangeLiveData: LiveData<Event<FolderToOpen>> = _folderChangeLiveData

    private val _canShowFeedbackLiveData = MutableLiveData<Event<FeedbackEventContent>>()
    val canShowFeedbackLiveData: LiveData<Event<FeedbackEventContent>> = _canShowFeedbackLiveData

    /**
     * When the lookup finds no account, the fallback id -100 is used for the default-folder lookup
     * and is still saved as the last used account id.
     */
    override fun onAccountSelected(hostAccount: HostAccount?) {
        viewModelScope.launch(backgroundDispatcher) {
            val account = preferences.getAccount(hostAccount?.uuid)
            val accountId = account?.id ?: -100L
            val defaultFolder = folderHelperWrapper.getDefaultFolder(accountId)
            // Saved before posting, so an observer reacting to the change already reads the new
            // last-used id.
            preferences.lastUsedAccountId = accountId
            _accountChangeLiveData.postValue(Pair(accountId, defaultFolder))
        }
    }

    /**
     * Open the default folder for given account
     * @param accountId account that will be opened
     */
    fun openDefaultFolderForAccount(accountId: Long) {
        // Unlike onAccountSelected, this does not change the last used account id.
        viewModelScope.launch(backgroundDispatcher) {
            val defaultFolder = folderHelperWrapper.getDefaultFolder(accountId)
            _accountChangeLiveData.postValue(Pair(accountId, defaultFolder))
        }
    }

    /**
     * Without an account id it tracks navigation to the folder, whose id may be null; with an
     * account id it tracks an account change only when a folder is also given, so
     * callPixelTrackHelper(5, null) tracks nothing.
     */
    fun callPixelTrackHelper(accountId: Long? = null, folder: Folder? = null) {
        accountId ?: run {
            tracker.onNavigationToMailListFolder(folder?.folderId)
            return
        }
        folder ?: return
        tracker.onAccountChangeStarted(accountId)
    }

    /**
     * Get the default folder for a given account.
     * @param accountId ID of the account whose default folder is requested
    */
    suspend fun getDefaultFolderIdForAccount(accountId: Long?): Folder =
        withContext(backgroundDispatcher) {
            // A null account id falls back to -333, the same value openSmartInboxCategory uses
            // when the account extra is missing.
            folderHelperWrapper.getDefaultFolder(accountId ?: -333L)
        }

    /**
     * Called when a folder is selected to change fragment
     *
     * @param accountId   account id of selected folder
     * @param newFolder   selected folder
     * @param folderType  type of selected folder
     */
    override fun onFolderSelected(accountId: Long, newFolder: Folder, folderType: Int) {
        // Assigns value directly instead of posting, so this must be called on the main thread.
        val isSpecialFragment = isSpecialFragment(accountId, folderType)
        _folderChangeLiveData.value = Event(
            FolderToOpen(
                accountId,
                newFolder,
                folderType,
                isSpecialFragment
            )
        )
    }

    fun openSmartInboxCategory(data: Intent) {
        viewModelScope.launch(backgroundDispatcher) {
            // Missing extras give -333 and 0, and the accountId > 0 check below then drops the
            // intent without posting anything.
            val accountId = data.getLongExtra("SmartViewAccountId", -333L)
            val folderType = data.getIntExtra("SmartViewFolderType", 0)
            if (accountId > 0) {
                val folder = if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
                    TODO("SmartFolderAPI ")
                }else {
                    // If no folder of this type exists for the account, a folder with id 0 is
                    // built instead of stopping.
                    val mailFolder: MailFolder? = folderRepository.getMailFolder(accountId, folderType)
                    Folder.withFolderId(
                        mailFolder?.id ?: 0L,
                        false
                    )
                }
                val isSpecialFragment = isSpecialFragment(accountId, folderType)
                _folderChangeLiveData.postValue(Event(FolderToOpen(accountId, folder, folderType, isSpecialFragment)))
            }
        }
    }

    /**
     * Type 11 always needs the special fragment, while type 10 needs it only when the newsletter
     * web view feature is active for the account, so (accountId, 10) with that feature off gives
     * false.
     */
    @VisibleForTesting
    fun isSpecialFragment(accountId: Long, folderType: Int): Boolean =
        folderType == 11 ||
                (folderType == 10 && featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_WEB_VIEW))

    /**
     * Always posts a result, true or false, so the observer can react either way.
     */
    fun canShowOneInboxFeedbackDialog(accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            val isOneInboxFeatureActive = featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)
            val canShowFeedbackDialog = feedbackDialogConfigBlock.canShowFeedbackDialog()
            val prefKey = FeedbackType.ONE_INBOX.prefKey
            val isDialogShown = defaultSharedPreferences.getBoolean(prefKey, false)
            // A missing time reads as 0, which makes the first condition below false.
            val oneInboxFirstShownTime = defaultSharedPreferences.getLong("ONE_INBOX_FIRST_SHOWN_TIME", 0)
            val lastCrashTime = defaultSharedPreferences.getLong(PREF_LAST_CRASH_TIME, 0)
            // The wait starts at the later of the first one-inbox showing and the last crash: with
            // first shown at 1000, last crash at 5000 and showAfterXDaysOfCrash at 300, the dialog
            // can only be shown once the current time is past 5300.
            val neededTimeAfterFirstShown = max(oneInboxFirstShownTime, lastCrashTime) + feedbackDialogConfigBlock.showAfterXDaysOfCrash
            //Was one-inbox shown at least once ?
            val canShowDialog = (oneInboxFirstShownTime > 0)
                    //Did we already show the dialog ?
                    && !isDialogShown
                    //Is the one-inbox feature active for the account ?
                    && isOneInboxFeatureActive
                    //Can we show dialog with constraints applied ?
                    && canShowFeedbackDialog
                    //Did user already pass the minimum time to show the feedback dialog
                    && System.currentTimeMillis() > neededTimeAfterFirstShown
            _canShowFeedbackLiveData.postValue(Event(FeedbackEventContent(canShowDialog, FeedbackType.ONE_INBOX)))
        }
    }

    @VisibleForTesting
    fun getAccountFromId(accountId: Long): Account? = preferences.getAccount(accountId)

    companion object {
        // Key for the last crash time, which pushes back when the feedback dialog may appear.
        private const val PREF_LAST_CRASH_TIME = "preference_crash_manager_last_crash_time"
    }
}

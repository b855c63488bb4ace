/*
 * Runs the onboarding wizard's state. When created, it loads the account's flow type and screen
 * order on a background coroutine, and the UI then reads screens through permissionTypeAt and
 * getNumberOfPermissions. Each permission toggle uploads the new status on the io scheduler,
 * handles the result on the single scheduler, and posts a merged SmartInboxSettingsData built from
 * latestPostedSettings, or a PermissionError. A toggle also registers this object for network
 * callbacks, which are forwarded to networkConnectedLiveData. Every Rx subscription goes into one
 * CompositeDisposable, which onCleared disposes after unsubscribing from network changes.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingScreenJson
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.helper.ConnectivityBroadcastReceiver
import com.meltarix.portal.helper.NetworkWatcherWrapper
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingFlow
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingFlowRepository
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingScreenRepository
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingScreens
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingTrackerHelper
import com.meltarix.portal.ui.smartinbox.PermissionData
import com.meltarix.portal.ui.smartinbox.PermissionError
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsData
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsHelper
import com.meltarix.portal.util.viewmodel.Event

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Implements NetworkStateChangedCallback so that networkWatcherWrapper can call onNetworkEnabled
 * and onNetworkDisabled once a setter has subscribed this instance.
 */
class OnboardingViewModel(
    private val accountUuid: String,
    val accountId: Long,
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val networkWatcherWrapper: NetworkWatcherWrapper,
    val brand: Int,
    val countryIso: String,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val onboardingTrackerHelper: OnboardingTrackerHelper,
    private val campaign: String?,
    private val onboardingWizardConfigSharedPrefWrapper: OnboardingWizardConfigSharedPrefWrapper,
    private val onboardingScreenRepository: OnboardingScreenRepository,
    private val onboardingFlowRepository: OnboardingFlowRepository,
    backgroundDispatcher: CoroutineContext,
    private val preferences: Preferences
) : ViewModel(), ConnectivityBroadcastReceiver.NetworkStateChangedCallback {

    /**
     * Holds every upload subscription and the success timer, so onCleared can stop all of their
     * callbacks from posting after the ViewModel is cleared.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each LiveData wraps its payload in Event and is written with postValue, because the writers
     * run on Rx or coroutine threads rather than the main thread.
     */
    val networkConnectedLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val permissionErrorLiveData: MutableLiveData<Event<PermissionError>> = MutableLiveData()
    val newDataReceivedLiveData: MutableLiveData<Event<SmartInboxSettingsData>> = MutableLiveData()
    /**
     * Receives one Event 1250 ms after each startSuccessTimer call.
     */
    val countDownLiveData: MutableLiveData<Event<Any>> = MutableLiveData()
    /**
     * Its payload is a bare Any; areScreensReady only checks whether a value has been delivered.
     */
    val screenOrderReadyLiveData: MutableLiveData<Event<Any>> = MutableLiveData()
    /**
     * Gets true or false once per ViewModel, before any screen order is loaded.
     */
    val wizardDisabledLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()

    val smartInboxSettingsHelper: SmartInboxSettingsHelper = SmartInboxSettingsHelper(brand)
    /**
     * The wizard config for this campaign is read once, at construction, and getScreenJsonFor
     * searches it.
     */
    private val onboardingWizardConfig = onboardingWizardConfigSharedPrefWrapper.getOnBoardingWizardConfigDocument(campaign)
    /**
     * Stays None until the init coroutine replaces it, and it never changes when the wizard is
     * disabled.
     */
    private var screenTypes: OnboardingScreens = OnboardingScreens.None

    companion object {
        /**
         * Names for the Boolean payloads posted to networkConnectedLiveData.
         */
        private const val NETWORK_ENABLED = true
        private const val NETWORK_DISABLED = false
    }

    init {
        // Loads the flow for the account and, unless the wizard is disabled, the order of the screens
        viewModelScope.launch(backgroundDispatcher) {
            // Runs on backgroundDispatcher, so the repository lookups stay off the caller's
            // thread.
            val flowType = onboardingFlowRepository.flowByAccount(accountUuid)
            // Compares by reference identity with the WIZARD_DISABLED constant.
            val isWizardDisabled = flowType === OnboardingFlow.WIZARD_DISABLED
            wizardDisabledLiveData.postValue(Event(isWizardDisabled))
            if (isWizardDisabled) {
                // Returning here skips the screen load, so screenOrderReadyLiveData is never
                // posted and areScreensReady stays false.
                return@launch
            }

            // screenTypes is assigned before the ready event is posted, so an observer reacting to
            // that event can read the loaded order.
            screenTypes = onboardingScreenRepository.screens(accountUuid)
            screenOrderReadyLiveData.postValue(Event(Any()))
        }
    }

    /**
     * The value becomes non-null only once postValue has been delivered on the main thread, so a
     * post that is still pending still reads as false.
     */
    val areScreensReady: Boolean
        get() = screenOrderReadyLiveData.value != null

    /**
     * Written on the single scheduler in postSmartInboxPermissionsInfo and read from the caller's
     * thread by the status getters, which is why the field is volatile.
     */
    @Volatile
    private var latestPostedSettings: SmartInboxSettingsData? = null

    /**
     * Until the first post, all four getters return UNKNOWN, so every status counts as not VALID.
     */
    private val smartInboxCurrentStatus: PermissionStatus
        get() = latestPostedSettings?.smartInbox ?: PermissionStatus.UNKNOWN

    private val packageTrackingCurrentStatus: PermissionStatus
        get() = latestPostedSettings?.packageTracking ?: PermissionStatus.UNKNOWN

    private val optimizeQualityCurrentStatus: PermissionStatus
        get() = latestPostedSettings?.optimizeQuality ?: PermissionStatus.UNKNOWN

    private val smartAdsCurrentStatus: PermissionStatus
        get() = latestPostedSettings?.smartAds ?: PermissionStatus.UNKNOWN

    /**
     * For example, package tracking VALID with smart inbox UNKNOWN or non-VALID gives true.
     * Package tracking UNKNOWN gives false whatever the smart inbox status is.
     */
    fun isSmartInboxPermissionInIllegalState(): Boolean {
        return packageTrackingCurrentStatus == PermissionStatus.VALID &&
            smartInboxCurrentStatus != PermissionStatus.VALID
    }

    /**
     * Compares each screen's permissionName with the enum constant's name, ignoring case, so
     * "si_manual" matches SI_MANUAL. It returns the first match, or null when screens is null,
     * nothing matches, or every permissionName is null.
     */
    fun getScreenJsonFor(permissionType: PermissionType): OnboardingScreenJson? {
        return onboardingWizardConfig.screens?.find { screenJson ->
            screenJson.permissionName?.equals(permissionType.name, ignoreCase = true) == true
        }
    }

    /**
     * SI_MANUAL is stored as the optimize-quality status. Any other type is only logged: nothing
     * is uploaded and nothing is posted.
     */
    fun activatePermission(permissionType: PermissionType, activated: Boolean) {
        when (permissionType) {
            PermissionType.SI_SMART_INBOX -> {
                setSmartInboxSetting(activated, permissionType)
            }
            PermissionType.SI_MANUAL -> {
                setOptimizeQualitySetting(activated, permissionType)
            }
            PermissionType.SI_TRACK_AND_TRACE -> {
                setPackageTrackingSetting(activated, permissionType)
            }
            PermissionType.SI_INTEREST_BASED_ADS -> {
                setSmartAdSetting(activated, permissionType)
            }
            else -> {
                Timber.d("Unexpected PermissionType: $permissionType")
            }
        }
    }

    /**
     * The label is the type's tracking label, "=1" or "=0", "&", then campaignTrackerLabel. For
     * example, success with campaign "spring" gives "<label>=1&campaign=spring", and a blank
     * campaign gives "<label>=1&".
     */
    private fun trackPermissionChange(permissionType: PermissionType, isSuccessful: Boolean) {
        onboardingTrackerHelper.callTracker(
            accountId,
            permissionType,
            "event.smartinbox.wizard.%s.success",
            onboardingTrackerHelper.getTrackingLabel(permissionType) + "=" + (if (isSuccessful) 1 else 0) +
                "&" +
                campaignTrackerLabel
        )
    }

    private fun setSmartInboxSetting(newSmartInboxChoice: Boolean, permissionType: PermissionType) {
        // Registers for network callbacks on every toggle. The only unsubscribe is in onCleared.
        networkWatcherWrapper.subscribeToNetworkChanges(this)
        val newStatus = PermissionStatus.fromBoolean(newSmartInboxChoice)

        compositeDisposable.add(
            smartInboxPermissionStore.uploadPermission(
                accountUuid,
                PermissionData(newStatus, PermissionType.SI_SMART_INBOX)
            )
                .subscribeOn(Schedulers.io())
                .doOnSuccess { success ->
                    if (success) {
                        // This block runs in doOnSuccess on the io thread, before observeOn. Its
                        // exceptions are caught and logged, so a failed account save or PAC
                        // request neither turns the upload into an error nor skips tracking.
                        try {
                            val account = preferences.getAccount(accountId)
                            // A missing account only skips the local flags; the PAC request is
                            // still made.
                            if (account != null) {
                                // A successful upload of the choice sets both account flags to
                                // that same choice.
                                account.isOneInboxActive = newSmartInboxChoice
                                account.isOneInboxChosen = newSmartInboxChoice
                                account.save(preferences)
                            }

                            mailCommunicatorProvider.getMailCommunicator(accountUuid).requestPAC(true)
                        } catch (e: Exception) {
                            Timber.w(e, "Getting PACS after giving tracking permission failed")
                        }
                    }
                    // For smart inbox, tracking happens here for both true and false results,
                    // before the subscriber runs. Nothing is tracked when the upload itself
                    // errors.
                    trackPermissionChange(permissionType, success)
                }
                .observeOn(Schedulers.single())
                .subscribe({ success ->
                    if (success) {
                        // Only the smart inbox field takes the new status; the other three keep
                        // their last posted values.
                        postSmartInboxPermissionsInfo(permission = newStatus)
                    } else {
                        // A false result gets this error with the extra true argument. The
                        // throwable branch below builds PermissionError with one argument.
                        permissionErrorLiveData.postValue(
                            Event(
                                PermissionError(
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_smart_inbox,
                                    true
                                )
                            )
                        )
                        // Reposts the last posted statuses unchanged, so observers get a fresh
                        // value that does not include the requested choice.
                        postSmartInboxPermissionsInfo()
                    }
                }, { throwable ->
                    Timber.e(throwable, "Problems setting the SmartInbox permission in the server")
                    // The statuses are reposted before the error. The message is the
                    // network-disabled string only for NoNetworkCommandException, and the
                    // smart-inbox error string for any other throwable.
                    postSmartInboxPermissionsInfo()
                    val permissionError = PermissionError(
                        if (throwable is NoNetworkCommandException) {
                            de.web.mobile.android.mail.R.string.smart_inbox_settings_network_disabled
                        } else {
                            de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_smart_inbox
                        }
                    )
                    permissionErrorLiveData.postValue(Event(permissionError))
                })
        )
    }

    /**
     * Same flow as the smart inbox setter but without account or PAC side effects, and tracking
     * runs in the subscriber on the single scheduler.
     */
    private fun setPackageTrackingSetting(packageTrackingSetting: Boolean, permissionType: PermissionType) {
        networkWatcherWrapper.subscribeToNetworkChanges(this)
        val newStatus = PermissionStatus.fromBoolean(packageTrackingSetting)

        compositeDisposable.add(
            smartInboxPermissionStore.uploadPermission(
                accountUuid,
                PermissionData(newStatus, PermissionType.SI_TRACK_AND_TRACE)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe({ success ->
                    if (success) {
                        postSmartInboxPermissionsInfo(packageTrackingPermission = newStatus)
                    } else {
                        permissionErrorLiveData.postValue(
                            Event(
                                PermissionError(
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_package_tracking,
                                    true
                                )
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                    // Tracked after the post, for both true and false results. The error handler
                    // does not track.
                    trackPermissionChange(permissionType, success)
                }, { throwable ->
                    Timber.e(throwable, "Error while saving permission for 'Parcel Tracking'")
                    postSmartInboxPermissionsInfo()
                    val permissionError = PermissionError(
                        if (throwable is NoNetworkCommandException) {
                            de.web.mobile.android.mail.R.string.smart_inbox_settings_network_disabled
                        } else {
                            de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_package_tracking
                        }
                    )
                    permissionErrorLiveData.postValue(Event(permissionError))
                })
        )
    }

    /**
     * Uploads the status under SI_MANUAL and stores it in the optimizeQuality field of the posted
     * settings.
     */
    private fun setOptimizeQualitySetting(optimizeQualitySetting: Boolean, permissionType: PermissionType) {
        networkWatcherWrapper.subscribeToNetworkChanges(this)
        val newStatus = PermissionStatus.fromBoolean(optimizeQualitySetting)

        compositeDisposable.add(
            smartInboxPermissionStore.uploadPermission(
                accountUuid,
                PermissionData(newStatus, PermissionType.SI_MANUAL)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe({ success ->
                    if (success) {
                        postSmartInboxPermissionsInfo(optimizeQualityPermission = newStatus)
                    } else {
                        permissionErrorLiveData.postValue(
                            Event(
                                PermissionError(
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_optimize_quality,
                                    true
                                )
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                    trackPermissionChange(permissionType, success)
                }, { throwable ->
                    postSmartInboxPermissionsInfo()
                    permissionErrorLiveData.postValue(
                        Event(
                            PermissionError(
                                if (throwable is NoNetworkCommandException) {
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_disabled
                                } else {
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_optimize_quality
                                }
                            )
                        )
                    )
                })
        )
    }

    /**
     * Uploads SI_INTEREST_BASED_ADS and stores the result in the smartAds field. It tracks only
     * completed uploads, as the other subscriber-side setters do.
     */
    private fun setSmartAdSetting(smartAdSetting: Boolean, permissionType: PermissionType) {
        networkWatcherWrapper.subscribeToNetworkChanges(this)
        val newStatus = PermissionStatus.fromBoolean(smartAdSetting)
        compositeDisposable.add(
            smartInboxPermissionStore.uploadPermission(
                accountUuid,
                PermissionData(newStatus, PermissionType.SI_INTEREST_BASED_ADS)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .subscribe({ success ->
                    if (success) {
                        postSmartInboxPermissionsInfo(smartAdsPermission = newStatus)
                    } else {
                        permissionErrorLiveData.postValue(
                            Event(
                                PermissionError(
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_smart_ads,
                                    true
                                )
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                    trackPermissionChange(permissionType, success)
                }, { throwable ->
                    postSmartInboxPermissionsInfo()
                    permissionErrorLiveData.postValue(
                        Event(
                            PermissionError(
                                if (throwable is NoNetworkCommandException) {
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_disabled
                                } else {
                                    de.web.mobile.android.mail.R.string.smart_inbox_settings_network_error_set_smart_ads
                                }
                            )
                        )
                    )
                })
        )
    }

    /**
     * Called by networkWatcherWrapper only after some setter has subscribed this instance.
     */
    override fun onNetworkEnabled() {
        Timber.d("Network enabled.")
        networkConnectedLiveData.postValue(Event(NETWORK_ENABLED))
    }

    override fun onNetworkDisabled() {
        Timber.d("Network disabled.")
        networkConnectedLiveData.postValue(Event(NETWORK_DISABLED))
    }

    /**
     * The defaults are read when the function is called, from the last value posted here (a value
     * still pending in newDataReceivedLiveData included).
     */
    private fun postSmartInboxPermissionsInfo(
        permission: PermissionStatus = smartInboxCurrentStatus,
        optimizeQualityPermission: PermissionStatus = optimizeQualityCurrentStatus,
        packageTrackingPermission: PermissionStatus = packageTrackingCurrentStatus,
        smartAdsPermission: PermissionStatus = smartAdsCurrentStatus
    ) {
        // The argument order is smart inbox, optimize quality, package tracking, smart ads, which
        // must match SmartInboxSettingsData's constructor order.
        val settings = SmartInboxSettingsData(
            permission,
            optimizeQualityPermission,
            packageTrackingPermission,
            smartAdsPermission
        )
        latestPostedSettings = settings
        newDataReceivedLiveData.postValue(Event(settings))
    }

    /**
     * The check reads latestPostedSettings, so before any upload has finished every status is
     * UNKNOWN and nothing is reset. The reset uploads asynchronously, and its result arrives
     * through newDataReceivedLiveData.
     */
    fun resetMandatoryPermissionsIfNecessary() {
        if (isSmartInboxPermissionInIllegalState()) {
            setPackageTrackingSetting(
                false,
                PermissionType.SI_TRACK_AND_TRACE
            )
        }
    }

    /**
     * Unsubscribes from network changes and disposes pending uploads before super.onCleared, so no
     * callback posts into a cleared ViewModel.
     */
    override fun onCleared() {
        networkWatcherWrapper.unsubscribeToNetworkChanges()
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * The Event is emitted on a new thread after 1250 ms. Disposing compositeDisposable before
     * then cancels the emission, and each call schedules its own timer.
     */
    fun startSuccessTimer() {
        compositeDisposable.add(
            Observable.just(Event(Any()))
                .delay(1250, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .subscribe { event ->
                    countDownLiveData.postValue(event)
                }
        )
    }

    /**
     * A null or blank campaign gives an empty string; "spring" gives "campaign=spring".
     */
    val campaignTrackerLabel: String
        get() {
            return if (campaign.isNullOrBlank()) {
                ""
            } else {
                "campaign=$campaign"
            }
        }

    /**
     * Delegates to the shared-preferences wrapper and keeps no count of its own.
     */
    fun incrementShownCount() {
        onboardingWizardConfigSharedPrefWrapper.incrementShownCount()
    }

    /**
     * Indexes the loaded screen order, so callers should wait for screenOrderReadyLiveData. Before
     * that, screenTypes is still None.
     */
    fun permissionTypeAt(position: Int) = screenTypes[position]

    /**
     * Every permission type except SI_SMART_INBOX can be skipped.
     */
    fun canBeSkipped(permission: PermissionType) = permission != PermissionType.SI_SMART_INBOX

    /**
     * Returns the size of the loaded screen order, or the size of None before loading finishes or
     * when the wizard is disabled.
     */
    fun getNumberOfPermissions() = screenTypes.size
}

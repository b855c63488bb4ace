/*
 * Backs a Smart Inbox consent settings screen for one account. It downloads the account's
 * permission list from SmartInboxPermissionStore, keeps the latest PermissionData per type, and
 * publishes a combined four-status snapshot through LiveData. Each set*Setting method tracks the
 * user's choice, uploads one permission on the RxJava io scheduler, and, when the result arrives,
 * merges the new status into the last posted snapshot or reposts it unchanged together with an
 * error. The isDoingNetworkRequest flag, permissionMap and postedData are shared between
 * main-thread calls and io callbacks, so every result reaches the UI through postValue. onCleared
 * unsubscribes from network changes and disposes all pending subscriptions.
 */
package com.meltarix.portal.ui.smartinbox

import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.util.TimeHelper
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.helper.ConnectivityBroadcastReceiver
import com.meltarix.portal.helper.NetworkWatcherWrapper
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.tracking.MailTrackerSections
import de.web.mobile.android.mail.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * accountUUid keys every store and communicator call, while accountId keys tracker events and
 * Preferences lookups. brand only configures SmartInboxSettingsHelper, and
 * backgroundCoroutineDispatcher is used only by updatePacs.
 */
class SmartInboxSettingsViewModel(
    private val accountUUid: String,
    val accountId: Long,
    brand: Int,
    private var trackerHelper: Tracker,
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val networkWatcherWrapper: NetworkWatcherWrapper,
    val accountCountryIso: String,
    private val preferences: Preferences,
    private val timeHelper: TimeHelper,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val backgroundCoroutineDispatcher: CoroutineDispatcher
) : ViewModel(),
    ConnectivityBroadcastReceiver.NetworkStateChangedCallback {

    companion object {
        /**
         * Tracker label key for selection events, which are sent as "permversion=<version>" before
         * each upload.
         */
        private const val PERMISSION_VERSION_LABEL_PREFIX = "permversion"
    }

    /**
     * Set to true when a load or upload starts and back to false in each result or error callback.
     * loadSmartInboxPermissions and onNetworkEnabled start no load while it is true. It is written
     * both from the caller's thread and from io callbacks.
     */
    var isDoingNetworkRequest = false
        private set

    /**
     * Holds the merged status of the four permissions. Only postSmartInboxPermissionsInfo posts to
     * it, and the smartInbox and packageTracking getters read its current value.
     */
    val newDataReceivedLiveData: MutableLiveData<SmartInboxSettingsData> = MutableLiveData()
    /**
     * Receives one PermissionError per failure or network change, carrying a string resource and
     * the isDismissable or isRetryable flag.
     */
    val networkErrorLiveData: MutableLiveData<PermissionError> = MutableLiveData()
    /**
     * Filled only through updatePacs; posting here never touches permissionMap, postedData or
     * newDataReceivedLiveData.
     */
    val siPermissionDataForSwitch = MutableLiveData<SmartInboxSettingsData>()

    /**
     * Collects every Rx subscription so that onCleared can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Replaced wholesale on each successful load, and updated for a single type after each
     * successful upload. The isLocal*VersionHigher checks read it, and loads and those reads lock
     * on the map itself.
     */
    private val permissionMap = mutableMapOf<PermissionType, PermissionData>() // Holds current permissions status

    val smartInboxSettingsHelper = SmartInboxSettingsHelper(brand)

    /**
     * Falls back to UNKNOWN until the first snapshot has been delivered.
     */
    val smartInbox: PermissionStatus
        get() = newDataReceivedLiveData.value?.smartInbox ?: PermissionStatus.UNKNOWN

    val packageTracking: PermissionStatus
        get() = newDataReceivedLiveData.value?.packageTracking ?: PermissionStatus.UNKNOWN

    val isNotDoingNetworkRequest: Boolean
        get() = !isDoingNetworkRequest

    /**
     * Requests a PAC and then downloads the permissions again for the switch. Both steps run in
     * one coroutine, so if requestPAC throws, the handler logs the error and the download never
     * starts.
     */
    fun updatePacs() {
        val updatePacsExceptionHandler = CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }
        viewModelScope.launch(backgroundCoroutineDispatcher + updatePacsExceptionHandler) {
            mailCommunicatorProvider.getMailCommunicator(accountUUid).requestPAC(true)
            getSIPermissionsForSwitch()
        }
    }

    /**
     * Collects the downloaded stream into a list and maps it to a snapshot. Errors are only
     * logged: no error LiveData is posted and isDoingNetworkRequest is left unchanged.
     */
    private fun getSIPermissionsForSwitch() {
        val loadPermissionsDisposable = smartInboxPermissionStore.downloadPermissions(accountUUid)
            .toList()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { list ->
                    val data = SmartInboxSettingsData.fromPermissionsList(list)
                    // The callback runs on an io thread, so postValue is needed here rather than
                    // setValue.
                    siPermissionDataForSwitch.postValue(data)
                },
                { throwable ->
                    Timber.e(throwable)
                }
            )

        // Registered so that a download still running when the ViewModel is cleared gets disposed.
        compositeDisposable.add(loadPermissionsDisposable)
    }

    @MainThread
    fun loadSmartInboxPermissions() {
        // Drops calls made while any request is in flight, including an upload started by a
        // set*Setting method.
        if (isNotDoingNetworkRequest) {
            isDoingNetworkRequest = true
            // Lets onNetworkEnabled and onNetworkDisabled react while the request is pending.
            networkWatcherWrapper.subscribeToNetworkChanges(this)

            val loadPermissionsDisposable = smartInboxPermissionStore.downloadPermissions(accountUUid)
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { list ->
                        synchronized(permissionMap) {
                            // Clearing before refilling removes types missing from the new list.
                            // For example, if SI_MANUAL was stored before and the new list lacks
                            // it, the manual version check sees 0. When a type appears twice in
                            // the list, the later entry wins.
                            permissionMap.clear()
                            for (permission in list) {
                                permissionMap[permission.type] = permission
                            }
                        }

                        val data = SmartInboxSettingsData.fromPermissionsList(list)

                        // Cleared before posting, so an observer reacting to the new data can
                        // start another load.
                        isDoingNetworkRequest = false
                        // Every status from the download is passed explicitly, so all four replace
                        // the previous snapshot.
                        postSmartInboxPermissionsInfo(data.smartInbox, data.optimizeQuality, data.packageTracking, data.smartAds)
                    },
                    { throwable ->
                        isDoingNetworkRequest = false
                        Timber.e(throwable, "Could not load the permissions")

                        // Called with no arguments, it reposts the last snapshot, or all UNKNOWN
                        // if nothing was posted before, so observers still get an update before
                        // the error arrives.
                        postSmartInboxPermissionsInfo()
                        networkErrorLiveData.postValue(
                            PermissionError(R.string.smart_inbox_settings_network_error_load_permissions)
                        )
                    }
                )

            compositeDisposable.add(loadPermissionsDisposable)
        }
    }

    @Synchronized
    private fun postSmartInboxPermissionsInfo(
        permission: PermissionStatus? = null,
        optimizeQualityPermission: PermissionStatus? = null,
        packageTrackingPermission: PermissionStatus? = null,
        smartAdsPermission: PermissionStatus? = null
    ) {
        // The last posted data, not the LiveData's value: a value posted by a concurrent upload is
        // only set later on the main thread.
        val currentData = postedData ?: newDataReceivedLiveData.value

        val data = SmartInboxSettingsData(
            smartInbox = permission ?: currentData?.smartInbox ?: PermissionStatus.UNKNOWN,
            optimizeQuality = optimizeQualityPermission ?: currentData?.optimizeQuality ?: PermissionStatus.UNKNOWN,
            packageTracking = packageTrackingPermission ?: currentData?.packageTracking ?: PermissionStatus.UNKNOWN,
            smartAds = smartAdsPermission ?: currentData?.smartAds ?: PermissionStatus.UNKNOWN
        )

        // Recorded before posting, under the same lock as the read above.
        postedData = data
        newDataReceivedLiveData.postValue(data)
    }

    /**
     * Null until the first post; until then the merge falls back to the LiveData's value.
     */
    private var postedData: SmartInboxSettingsData? = null

    /**
     * Uploads the Smart Inbox permission with the version from getVersionStringForPermission, with
     * no local-version override, unlike the other three setters. On success it also stores the One
     * Inbox state in the account. Like the other setters, it does not check whether a request is
     * already running.
     */
    fun setSmartInboxSetting(activated: Boolean) {
        isDoingNetworkRequest = true
        networkWatcherWrapper.subscribeToNetworkChanges(this)

        val permission = PermissionType.SI_SMART_INBOX
        val permissionVersion = getVersionStringForPermission(permission)

        // A var because it is reassigned to the success action once the upload succeeds.
        var action = if (activated) MailTrackerSections.SMART_INBOX_PERMISSION_SELECTED
        else MailTrackerSections.SMART_INBOX_PERMISSION_UNSELECTED

        val versionLabel = "$PERMISSION_VERSION_LABEL_PREFIX=$permissionVersion"
        // The selection is tracked before the upload starts, so it is recorded whether or not the
        // upload succeeds.
        trackerHelper.callTracker(accountId, action, versionLabel)

        val status = PermissionStatus.fromBoolean(activated)
        val permissionData = PermissionData(status, permission, permissionVersion)

        val postPermissionDisposable = smartInboxPermissionStore.uploadPermission(accountUUid, permissionData)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { successful ->
                    isDoingNetworkRequest = false

                    // A false result means the request completed but was not accepted, which gives
                    // a dismissable error. A thrown error gives a non-dismissable one instead,
                    // with the network-disabled message for NoNetworkCommandException.
                    if (successful) {
                        action = MailTrackerSections.SMART_INBOX_PERMISSION_SUCCESS
                        // Produces, for example, "smartinboxoptin=<status value>", taken from
                        // PermissionStatus.getValue.
                        val requestTrackerLabel = "smartinboxoptin=${status.getValue()}"
                        trackerHelper.callTracker(accountId, action, requestTrackerLabel)

                        // The map changes only after success, so the version checks reflect what
                        // the server accepted.
                        permissionMap[permissionData.type] = permissionData
                        // Only the Smart Inbox field changes; the other three keep their last
                        // posted values.
                        postSmartInboxPermissionsInfo(permission = status)

                        // If no account exists for accountId, the preference update is skipped
                        // silently.
                        preferences.getAccount(accountId)?.run {
                            isOneInboxActive = activated
                            /* One Inbox is chosen together with the Smart Inbox permission state. */
                            isOneInboxChosen = activated
                            save(preferences)
                        }
                    } else {
                        Timber.e("Unsuccessful request by SmartInbox permission")

                        networkErrorLiveData.postValue(
                            PermissionError(
                                R.string.smart_inbox_settings_network_error_set_smart_inbox,
                                isDismissable = true
                            )
                        )
                        // Reposting the unchanged snapshot lets a toggled switch return to the
                        // last known status.
                        postSmartInboxPermissionsInfo()
                    }
                },
                { throwable ->
                    isDoingNetworkRequest = false
                    Timber.e(throwable, "Problems setting the SmartInbox permission in the server")

                    // Posted before the error so that observers see the restored status first.
                    postSmartInboxPermissionsInfo()
                    networkErrorLiveData.postValue(
                        PermissionError(
                            when (throwable) {
                                is NoNetworkCommandException -> R.string.smart_inbox_settings_network_disabled
                                else -> R.string.smart_inbox_settings_network_error_set_smart_inbox
                            }
                        )
                    )
                }
            )

        // Registered so that disposal in onCleared also covers uploads still in flight.
        compositeDisposable.add(postPermissionDisposable)
    }

    /**
     * Uploads SI_MANUAL, sending the local version when activating or when no version is known. On
     * success it posts only the optimizeQuality field, with the tracker label "manualoptin=".
     */
    fun setOptimizeQualitySetting(activated: Boolean) {

        isDoingNetworkRequest = true
        networkWatcherWrapper.subscribeToNetworkChanges(this)

        val optimizeQualityIsActivating = activated
        val permission = PermissionType.SI_MANUAL
        var permissionVersion = getVersionStringForPermission(permission)

        // The local version is sent when the permission is accepted or no version is known.
        if (permissionVersion.isEmpty() || optimizeQualityIsActivating) {
            permissionVersion = permission.getLocalVersion()
        }

        var action = if (activated) MailTrackerSections.QUALITY_PERMISSION_SELECTED
        else MailTrackerSections.QUALITY_PERMISSION_UNSELECTED

        val versionLabel = "$PERMISSION_VERSION_LABEL_PREFIX=$permissionVersion"
        trackerHelper.callTracker(accountId, action, versionLabel)

        val status = PermissionStatus.fromBoolean(activated)
        val permissionData = PermissionData(status, permission, permissionVersion)

        val postPermissionDisposable = smartInboxPermissionStore.uploadPermission(accountUUid, permissionData)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { successful ->
                    isDoingNetworkRequest = false

                    if (successful) {
                        // Every setter reports success under the same Smart Inbox success action;
                        // only the label tells them apart.
                        action = MailTrackerSections.SMART_INBOX_PERMISSION_SUCCESS
                        val requestTrackerLabel = "manualoptin=${status.getValue()}"
                        trackerHelper.callTracker(accountId, action, requestTrackerLabel)

                        permissionMap[permissionData.type] = permissionData
                        // Only the optimizeQuality field is replaced in the merged snapshot.
                        postSmartInboxPermissionsInfo(optimizeQualityPermission = status)
                    } else {
                        Timber.e("Unsuccessful request by quality optimization permission")

                        networkErrorLiveData.postValue(
                            PermissionError(
                                R.string.smart_inbox_settings_network_error_set_optimize_quality,
                                isDismissable = true
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                },
                { throwable ->
                    isDoingNetworkRequest = false
                    Timber.e(
                        throwable,
                        "Problems setting the SmartInbox quality optimization permission in the server"
                    )

                    postSmartInboxPermissionsInfo()
                    networkErrorLiveData.postValue(
                        PermissionError(
                            when (throwable) {
                                is NoNetworkCommandException -> R.string.smart_inbox_settings_network_disabled
                                else -> R.string.smart_inbox_settings_network_error_set_optimize_quality
                            }
                        )
                    )
                }
            )

        compositeDisposable.add(postPermissionDisposable)
    }

    @MainThread
    fun setPackageTrackingSetting(activated: Boolean) {
        isDoingNetworkRequest = true
        networkWatcherWrapper.subscribeToNetworkChanges(this)

        val packageTrackingIsActivating = activated
        val permission = PermissionType.SI_TRACK_AND_TRACE
        var permissionVersion = getVersionStringForPermission(permission)

        // The local version is sent when the permission is accepted or no version is known.
        if (permissionVersion.isEmpty() || packageTrackingIsActivating) {
            permissionVersion = permission.getLocalVersion()
        }

        var action = if (activated) MailTrackerSections.PACKAGE_TRACKING_PERMISSION_SELECTED
        else MailTrackerSections.PACKAGE_TRACKING_PERMISSION_UNSELECTED

        val versionLabel = "$PERMISSION_VERSION_LABEL_PREFIX=$permissionVersion"
        trackerHelper.callTracker(accountId, action, versionLabel)

        val status = PermissionStatus.fromBoolean(activated)
        val permissionData = PermissionData(status, permission, permissionVersion)

        val postPermissionDisposable = smartInboxPermissionStore.uploadPermission(accountUUid, permissionData)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { successful ->
                    isDoingNetworkRequest = false

                    if (successful) {
                        action = MailTrackerSections.SMART_INBOX_PERMISSION_SUCCESS
                        val requestTrackerLabel = "shoppingoptin=${status.getValue()}"
                        trackerHelper.callTracker(accountId, action, requestTrackerLabel)

                        permissionMap[permissionData.type] = permissionData
                        // Only the packageTracking field is replaced; the other statuses keep
                        // their last posted values.
                        postSmartInboxPermissionsInfo(packageTrackingPermission = status)
                    } else {
                        Timber.e("Unsuccessful request by package tracking permission")

                        networkErrorLiveData.postValue(
                            PermissionError(
                                R.string.smart_inbox_settings_network_error_set_package_tracking,
                                isDismissable = true
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                },
                { throwable ->
                    isDoingNetworkRequest = false
                    Timber.e(throwable, "Problems setting the SmartInbox package tracking permission in the server")

                    postSmartInboxPermissionsInfo()
                    networkErrorLiveData.postValue(
                        PermissionError(
                            when (throwable) {
                                is NoNetworkCommandException -> R.string.smart_inbox_settings_network_disabled
                                else -> R.string.smart_inbox_settings_network_error_set_package_tracking
                            }
                        )
                    )
                }
            )

        compositeDisposable.add(postPermissionDisposable)
    }

    /**
     * Revokes Smart Inbox and package tracking only where the delivered snapshot shows VALID. For
     * example, smartInbox VALID with packageTracking UNKNOWN starts only
     * setSmartInboxSetting(false). When both are VALID, two uploads start one after the other.
     */
    fun resetMandatoryPermissions() {
        if (smartInbox == PermissionStatus.VALID) setSmartInboxSetting(false)
        if (packageTracking == PermissionStatus.VALID) setPackageTrackingSetting(false)
    }

    /**
     * Uploads SI_INTEREST_BASED_ADS by the same flow. On success it posts only the smartAds field,
     * and the tracker label is "smartadoptin=".
     */
    fun setSmartAdSetting(activated: Boolean) {
        isDoingNetworkRequest = true
        networkWatcherWrapper.subscribeToNetworkChanges(this)

        val smartAdsIsActivating = activated
        val permission = PermissionType.SI_INTEREST_BASED_ADS
        var permissionVersion = getVersionStringForPermission(permission)

        // The local version is sent when the permission is accepted or no version is known.
        if (permissionVersion.isEmpty() || smartAdsIsActivating) {
            permissionVersion = permission.getLocalVersion()
        }

        var action = if (activated) MailTrackerSections.SMART_AD_PERMISSION_SELECTED
        else MailTrackerSections.SMART_AD_PERMISSION_UNSELECTED

        val versionLabel = "$PERMISSION_VERSION_LABEL_PREFIX=$permissionVersion"
        trackerHelper.callTracker(accountId, action, versionLabel)

        val status = PermissionStatus.fromBoolean(activated)
        val permissionData = PermissionData(status, permission, permissionVersion)

        val postPermissionDisposable = smartInboxPermissionStore.uploadPermission(accountUUid, permissionData)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { successful ->
                    isDoingNetworkRequest = false

                    if (successful) {
                        action = MailTrackerSections.SMART_INBOX_PERMISSION_SUCCESS
                        val requestTrackerLabel = "smartadoptin=${status.getValue()}"
                        trackerHelper.callTracker(
                            accountId, action, requestTrackerLabel
                        )

                        permissionMap[permissionData.type] = permissionData
                        // Only the smartAds field is replaced in the merged snapshot.
                        postSmartInboxPermissionsInfo(smartAdsPermission = status)
                    } else {
                        Timber.e("Unsuccessful request by Smart Ads permission")

                        networkErrorLiveData.postValue(
                            PermissionError(
                                R.string.smart_inbox_settings_network_error_set_smart_ads,
                                isDismissable = true
                            )
                        )
                        postSmartInboxPermissionsInfo()
                    }
                },
                { throwable ->
                    isDoingNetworkRequest = false
                    Timber.e(
                        throwable,
                        "Problems setting the SmartInbox Smart Ads permission in the server"
                    )

                    postSmartInboxPermissionsInfo()
                    networkErrorLiveData.postValue(
                        PermissionError(
                            when (throwable) {
                                is NoNetworkCommandException -> R.string.smart_inbox_settings_network_disabled
                                else -> R.string.smart_inbox_settings_network_error_set_smart_ads
                            }
                        )
                    )
                }
            )

        compositeDisposable.add(postPermissionDisposable)
    }

    /**
     * Maps each of the four permission types to its consent message resource, and returns -1 for
     * any other type.
     */
    @StringRes
    fun getPermissionResourceId(permission: PermissionType): Int {
        return when (permission) {
            PermissionType.SI_SMART_INBOX -> R.string.smart_inbox_settings_message_v1_2
            PermissionType.SI_MANUAL -> R.string.smart_inbox_settings_quality_message_v1_0_3
            PermissionType.SI_TRACK_AND_TRACE -> R.string.smart_inbox_settings_package_tracking_message_v1_0_3
            PermissionType.SI_INTEREST_BASED_ADS -> R.string.smart_inbox_smart_ad_message_v1_1_0
            else -> -1
        }
    }

    /**
     * Matches on the enum name and returns each listed type's own local version; any other type
     * gets "0".
     */
    fun getVersionStringForPermission(permission: PermissionType): String {
        return when (permission.name) {
            PermissionType.SI_MANUAL.name -> PermissionType.SI_MANUAL.getLocalVersion()
            PermissionType.SI_INTEREST_BASED_ADS.name -> PermissionType.SI_INTEREST_BASED_ADS.getLocalVersion()
            PermissionType.SI_TRACK_AND_TRACE.name -> PermissionType.SI_TRACK_AND_TRACE.getLocalVersion()
            PermissionType.SI_SMART_INBOX.name -> PermissionType.SI_SMART_INBOX.getLocalVersion()
            else -> "0"
        }
    }

    /**
     * Posts a PermissionError with isRetryable = true, then reloads the permissions only if no
     * request is in flight.
     */
    override fun onNetworkEnabled() {
        Timber.d("Network enabled.")

        networkErrorLiveData.postValue(
            PermissionError(
                R.string.smart_inbox_settings_network_error_set_smart_ads,
                isRetryable = true
            )
        )

        if (isNotDoingNetworkRequest) {
            loadSmartInboxPermissions()
        }
    }

    /**
     * Only posts the network-disabled error; it changes no request state.
     */
    override fun onNetworkDisabled() {
        Timber.d("Network disabled.")

        networkErrorLiveData.postValue(
            PermissionError(
                R.string.smart_inbox_settings_network_disabled
            )
        )
    }

    /**
     * Unsubscribing first stops network callbacks from starting new loads; disposing afterwards
     * cancels pending downloads and uploads so that their callbacks do not run.
     */
    override fun onCleared() {
        networkWatcherWrapper.unsubscribeToNetworkChanges()
        compositeDisposable.dispose()
        super.onCleared()
    }

    //ONEINBOX
    fun isLocalSmartInboxPermissionVersionHigher(): Boolean {
        // Reads the downloaded Smart Inbox version, counting a missing entry as 0, and compares it
        // with the helper's constant. For example, a stored version of 1 against a constant of 2
        // returns true. Before any load has completed, it returns true whenever the constant is
        // above 0.
        val permissionData: PermissionData? = synchronized(permissionMap) { permissionMap[PermissionType.SI_SMART_INBOX] }
        val smartVersion: Int = permissionData?.getVersionInt() ?: 0
        val localVersion = SmartInboxSettingsHelper.SI_PERMISSION_VERSION_INT
        return smartVersion < localVersion
    }

    fun isLocalTnTPermissionVersionHigher(): Boolean {
        // Same comparison as the Smart Inbox check, made for the track-and-trace permission
        // against its own helper constant.
        val permissionData: PermissionData? = synchronized(permissionMap) { permissionMap[PermissionType.SI_TRACK_AND_TRACE] }
        val isVersion: Int = permissionData?.getVersionInt() ?: 0
        return isVersion < SmartInboxSettingsHelper.SI_TRACK_AND_TRACE_VERSION_INT
    }

    fun isLocalAdvertisementPermissionVersionHigher(): Boolean {
        // Same comparison for interest-based ads, where a missing entry also counts as 0.
        val permissionData: PermissionData? = synchronized(permissionMap) { permissionMap[PermissionType.SI_INTEREST_BASED_ADS] }
        val isVersion: Int = permissionData?.getVersionInt() ?: 0
        return isVersion < SmartInboxSettingsHelper.SI_INTEREST_BASED_ADS
    }

    fun isLocalManualPermissionVersionHigher(): Boolean {
        // Same comparison for the manual quality permission; a type dropped from the map by the
        // last load counts as version 0.
        val permissionData: PermissionData? = synchronized(permissionMap) { permissionMap[PermissionType.SI_MANUAL] }
        val isVersion: Int = permissionData?.getVersionInt() ?: 0
        return isVersion < SmartInboxSettingsHelper.SI_MANUAL_PERMISSION_VERSION_INT
    }

    fun isOneInboxChosen(): Boolean {
        // Returns false when no account exists for accountId.
        return preferences.getAccount(accountId)?.isOneInboxChosen() ?: false
    }

    /**
     * Reads the stored active flag, which only setSmartInboxSetting writes in the code shown.
     */
    fun isOneInboxActiveForUser(): Boolean {
        return preferences.getAccount(accountId)?.isOneInboxActive ?: false
    }

    /**
     * Stores the user's sort choice as isOneInboxChosen and stamps the toggle time from
     * timeHelper. Unlike setSmartInboxSetting, it leaves isOneInboxActive unchanged.
     */
    fun onSortByCategoriesChange(isSortByCategories: Boolean) {
        preferences.getAccount(accountId)?.run {
            isOneInboxChosen = isSortByCategories
            lastTimeUserToggledOneInbox = timeHelper.getCurrentTimeMillis()
            save(preferences)
        }
    }
}

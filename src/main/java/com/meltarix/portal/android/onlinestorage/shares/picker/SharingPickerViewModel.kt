/*
 * Drives the sharing picker for one resource. initialize sets the send mode, lists apps for plain
 * text or the file's MIME type, and looks up the resource's share link. Lookups and share creation
 * run through shareCall on an IO thread and publish a ShareDetailModel or an error on the main
 * thread. quickShareRequested and quickShareDone make a share be created automatically at most
 * once, whether the request comes before or after the lookup ends.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ShareLink
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * now is the clock for expiry checks and defaults to the system wall clock.
 */
class SharingPickerViewModel(
    private val context: Context,
    private val accountManager: OnlineStorageAccountManager,
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    enum class SharingState { SEND_FILE, SEND_LINK, SEND_FOLDER_LINK }

    enum class ErrorType { LINK_CREATION_FAILED, NO_CONNECTION }

    data class ShareDetailModel(
        val name: String?,
        val shareUrl: String?,
        val isShared: Boolean?,
        val isExpired: Boolean?,
        val writable: Boolean?,
        val expiration: Long?,
    )

    /**
     * Set once by initialize; every handler reads it, so calling one before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resource: Resource
        private set

    private val disposables = CompositeDisposable()
    /**
     * Set when link mode asks for a share, so a lookup that finishes later can still create it.
     */
    private var quickShareRequested = false
    /**
     * Set as soon as creation starts, success or not, so isLinkMode blocks any further automatic
     * creation.
     */
    private var quickShareDone = false

    private val shareDetails = MutableLiveData<ShareDetailModel>()
    val shareDetailsLiveData: LiveData<ShareDetailModel> = shareDetails
    private val sharingState = MutableLiveData<SharingState>()
    val sharingStateLiveData: LiveData<SharingState> = sharingState
    private val compatibleAppsForLink = MutableLiveData<List<PickerItem>>()
    val compatibleAppsForLinkLiveData: LiveData<List<PickerItem>> = compatibleAppsForLink
    private val compatibleAppsForBinary = MutableLiveData<List<PickerItem>>()
    val compatibleAppsForBinaryLiveData: LiveData<List<PickerItem>> = compatibleAppsForBinary
    private val canShowBlockingDialog = MutableLiveData<Boolean>()
    val canShowBlockingDialogLiveData: LiveData<Boolean> = canShowBlockingDialog
    private val openShareDetails = SingleLiveData<Resource>()
    val openShareDetailsLiveData: LiveData<Resource> = openShareDetails
    private val shareCreationError = SingleLiveData<ErrorType>()
    val shareCreationErrorLiveData: LiveData<ErrorType> = shareCreationError
    private val launchActivityForSharingLink = SingleLiveData<Pair<ShareDetailModel, PickerItem.AppItem>>()
    val launchActivityForSharingLinkLiveData: LiveData<Pair<ShareDetailModel, PickerItem.AppItem>> = launchActivityForSharingLink
    private val animateSettingButton = SingleLiveData<Unit>()
    val animateSettingButtonLiveData: LiveData<Unit> = animateSettingButton
    private val downloadForSharingBinary = SingleLiveData<Pair<Resource, PickerItem.AppItem>>()
    val downloadForSharingBinaryLiveData: LiveData<Pair<Resource, PickerItem.AppItem>> = downloadForSharingBinary

    fun initialize(resource: Resource) {
        // A repeat call keeps the existing state and starts no second lookup.
        if (this::resource.isInitialized) return
        this.resource = resource
        sharingState.value = if (resource.isContainer) SharingState.SEND_FOLDER_LINK else SharingState.SEND_LINK
        compatibleAppsForLink.value = appsFor("text/plain")
        compatibleAppsForBinary.value = if (resource.isContainer) emptyList() else appsFor(resource.mimeType ?: "application/octet-stream")
        refreshSharingState()
    }

    /**
     * No link, a pending quick-share request and link mode together trigger creation; otherwise
     * the lookup only updates the details.
     */
    fun refreshSharingState() = shareCall({ communicator().getShare(resource.resourceId) }) { link ->
        if (link == null && quickShareRequested && isLinkMode()) createShare()
    }

    fun maybeCreateAShare() {
        quickShareRequested = true
        // If the lookup has not finished, shareDetails is still null and this does nothing;
        // refreshSharingState's callback then sees quickShareRequested and creates the share.
        if (shareDetails.value?.isShared == false && isLinkMode()) createShare()
    }

    fun onMakeShareableClicked() = createShare()

    fun onSettingsClicked() {
        openShareDetails.value = resource
    }

    fun onSendFileModeSelected() = setState(SharingState.SEND_FILE)

    fun onSendLinkModeSelected() {
        setState(if (resource.isContainer) SharingState.SEND_FOLDER_LINK else SharingState.SEND_LINK)
        maybeCreateAShare()
    }

    fun onAppSupportingLinksSharingClicked(item: PickerItem.AppItem) {
        // Ignored unless a link exists and is not expired; isExpired is null only when there is no
        // link.
        shareDetails.value?.takeIf { it.isShared == true && it.isExpired != true }?.let { launchActivityForSharingLink.value = it to item }
    }

    fun onAppSupportingLinksSharingBinaryClicked(item: PickerItem.AppItem) {
        downloadForSharingBinary.value = resource to item
    }

    private fun createShare() {
        quickShareDone = true
        canShowBlockingDialog.value = true
        shareCall({ communicator().createShare(resource.resourceId, null, null, false) }) { animateSettingButton.value = Unit }
    }

    /**
     * fromCallable cannot emit null in RxJava 2, so the result is wrapped in a list of zero or one
     * link and unwrapped below.
     */
    private fun shareCall(call: () -> ShareLink?, then: (ShareLink?) -> Unit) {
        disposables.add(
            Single.fromCallable { listOfNotNull(call()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ links ->
                    val link = links.firstOrNull()
                    canShowBlockingDialog.value = false
                    // With expirationMillis 1000 and now() 2000, isExpired is true; with no link,
                    // isShared is false, isExpired and writable are null and expiration is -1, as
                    // it is for a link without an expiry.
                    shareDetails.value = ShareDetailModel(
                        resource.name, link?.url, link != null, link?.expirationMillis?.let { it < now() }, link?.writable, link?.expirationMillis ?: -1,
                    )
                    then(link)
                }) { e ->
                    Timber.w(e, "Share link call failed")
                    canShowBlockingDialog.value = false
                    // Only a SmartDriveException with a network type maps to NO_CONNECTION;
                    // anything else, including a failed lookup or a missing account from
                    // communicator, reports LINK_CREATION_FAILED.
                    shareCreationError.value = if ((e as? SmartDriveException)?.type?.isNetworkException() == true) ErrorType.NO_CONNECTION else ErrorType.LINK_CREATION_FAILED
                },
        )
    }

    /**
     * Link mode means any state except sending the file, and only until creation has started once.
     */
    private fun isLinkMode() = sharingState.value != SharingState.SEND_FILE && !quickShareDone

    private fun setState(state: SharingState) {
        if (sharingState.value != state) sharingState.value = state
    }

    private fun communicator() = (accountManager.selectedAccount ?: throw IllegalStateException("no storage account")).smartDriveCommunicator

    private fun appsFor(mimeType: String): List<PickerItem> {
        val packageManager = context.packageManager
        // Lists activities that accept ACTION_SEND for the MIME type, dropping this app's own
        // ones.
        return packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(mimeType), 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .map { PickerItem.AppItem(it.loadLabel(packageManager).toString(), it.loadIcon(packageManager), it.activityInfo.packageName, it.activityInfo.name) }
    }

    /**
     * Disposing pending calls keeps their callbacks from writing LiveData after the ViewModel is
     * cleared.
     */
    override fun onCleared() = disposables.dispose()
}

/*
 * Drives the media detail screen for one resource. initialize stores the resource and starts a
 * load, which fetches the resource, its media info and its parent on the io scheduler and then
 * publishes each result to its own LiveData on the main thread. Description edits are debounced
 * before they are sent, and renames arrive through the name dialog event bus. Every server reply
 * passes through changed, which updates the shared current resource, caches it in StorageDatabase
 * and decides whether to publish it as the resulting resource. All subscriptions live in one
 * CompositeDisposable, which onCleared disposes.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class MediaDetailViewModel(
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
    resourceNameDialogEventBus: ResourceNameDialogEventBus,
) : ViewModel() {

    /**
     * Unlike the other outputs this one is public and mutable; it and fileInfo receive the same
     * resource whenever changed is asked to show it.
     */
    val resourceLiveData = MutableLiveData<Resource>()
    private val errorData = SingleLiveData<Throwable>()
    val error: LiveData<Throwable> = errorData
    private val locationData = MutableLiveData<LocationData>()
    val locationDataLiveData: LiveData<LocationData> = locationData
    private val date = MutableLiveData<Long?>()
    val dateLiveDate: LiveData<Long?> = date
    private val deviceDetail = MutableLiveData<DeviceInfo>()
    val deviceDetailLiveData: LiveData<DeviceInfo> = deviceDetail
    private val fileInfo = MutableLiveData<Resource>()
    val fileInfoLiveData: LiveData<Resource> = fileInfo
    private val parentInfo = MutableLiveData<Resource>()
    val parentInfoLiveData: LiveData<Resource> = parentInfo
    /**
     * Receives a resource only when a field checked in changed differs from the previous one.
     */
    private val setResultingResource = MutableLiveData<Resource>()
    val setResultingResourceLiveData: LiveData<Resource> = setResultingResource
    private val showMoveDialog = SingleLiveData<ResourceBasic>()
    val showMoveDialogLiveData: LiveData<ResourceBasic> = showMoveDialog
    private val showRenameDialog = SingleLiveData<Resource>()
    val showRenameDialogLiveData: LiveData<Resource> = showRenameDialog
    private val renameError = SingleLiveData<ResourceNameError?>()
    val renameErrorLiveData: LiveData<ResourceNameError?> = renameError

    private val disposables = CompositeDisposable()
    private val descriptions = PublishSubject.create<String>()
    /**
     * The latest resource known from the server; null until initialize, and every server call
     * takes its id from here.
     */
    private var current: Resource? = null

    init {
        // Debounce keeps only the last text after a pause of DESCRIPTION_DELAY_MILLIS, so typing
        // "abc" quickly sends one request with "abc"; show is false, so resourceLiveData and
        // fileInfo keep their values while the reply is still cached and compared.
        disposables.add(
            descriptions.debounce(DESCRIPTION_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text -> run(call { it.setDescription(current!!.resourceId, text) }) { changed(it, false) } },
        )
        // Only events tagged NAME_DIALOG_TAG arrive here, and they are handled without observeOn,
        // so setting renameError needs the bus to deliver on the main thread; SuccessCreating is
        // ignored.
        disposables.add(
            resourceNameDialogEventBus.getEvents(NAME_DIALOG_TAG).subscribe { result ->
                when (result) {
                    is ResourceNameDialogResult.SuccessRenaming -> run(call { it.rename(result.resourceToRename.resourceId, result.newName) }) { changed(it, true) }
                    is ResourceNameDialogResult.Error -> renameError.value = result.error
                    is ResourceNameDialogResult.SuccessCreating -> Unit
                }
            },
        )
    }

    fun initialize(resource: Resource) {
        // Later calls on the same instance, such as after a configuration change keeps the
        // ViewModel, return at once so no second load starts.
        if (current != null) return
        current = resource
        // Publishing the passed resource first lets the screen show it before the server answers.
        resourceLiveData.value = resource
        fileInfo.value = resource
        load()
    }

    fun onEditedDescription(description: String) {
        // A null description counts as empty, so leaving an empty field empty sends nothing; the
        // comparison is against the last server reply, not the last text sent.
        if (current != null && description != (current!!.description ?: "")) descriptions.onNext(description)
    }

    fun openRenameDialog() {
        current?.let { showRenameDialog.value = it }
    }

    fun onMoveClicked() {
        current?.let { showMoveDialog.value = ResourceBasic(it.resourceId, it.parentResourceId ?: "", it.name, it.mimeType, it.size, it.modificationMillis) }
    }

    /**
     * Reloads so the new parent reaches parentInfo and the cache.
     */
    fun onMoveCompleted(@Suppress("UNUSED_PARAMETER") targetResourceId: String) = load()

    fun onShareSettingsCompleted() = load()

    private fun load() {
        // Needs initialize to have run, since current!! throws otherwise.
        val resourceId = current!!.resourceId
        // The three requests run one after another on the io thread; if any of them fails, the
        // error goes to error and none of the LiveData below changes.
        run(call { communicator ->
            val resource = communicator.getResource(resourceId)
            Triple(resource, communicator.getMediaInfo(resourceId), resource.parentResourceId?.let { communicator.getResource(it) })
        }) { (resource, mediaInfo, parent) ->
            changed(resource, true)
            date.value = mediaInfo.takenMillis ?: resource.creationMillis
            // Device, location and parent are published only when present, so these LiveData keep
            // any earlier value when a reload lacks them; location needs both coordinates.
            mediaInfo.device?.let { deviceDetail.value = DeviceInfo(it) }
            if (mediaInfo.latitude != null && mediaInfo.longitude != null) locationData.value = LocationData(mediaInfo.latitude, mediaInfo.longitude)
            parent?.let { parentInfo.value = it }
        }
    }

    private fun changed(resource: Resource, show: Boolean) {
        val previous = current
        current = resource
        // The resource is cached under the selected account even when show is false.
        database.putResource(accountManager.selectedAccountId.toString(), resource)
        if (show) {
            resourceLiveData.value = resource
            fileInfo.value = resource
        }
        // Emits when there was no previous resource or when name, parent, description or share
        // flag differ; a reply that changes only size or modification time emits nothing.
        if (previous == null || previous.name != resource.name || previous.parentResourceId != resource.parentResourceId ||
            previous.description != resource.description || previous.isShared != resource.isShared
        ) {
            setResultingResource.value = resource
        }
    }

    /**
     * The account is looked up when the Single is subscribed, which is on the io thread; with no
     * selected account the SmartDriveException ends up as an error event. T is non-null because
     * fromCallable fails on a null result.
     */
    private fun <T : Any> call(block: (SmartDriveCommunicator) -> T): Single<T> = Single.fromCallable {
        val account = accountManager.selectedAccount ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")
        block(account.smartDriveCommunicator)
    }

    private fun <T : Any> run(call: Single<T>, then: (T) -> Unit) {
        // then runs on the main thread, so it may set LiveData values directly; adding to
        // disposables lets onCleared cancel pending calls together with their callbacks.
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(then) { errorData.value = it })
    }

    override fun onCleared() = disposables.dispose()

    private companion object {
        // The name dialog must be opened with this tag for its results to reach this ViewModel.
        const val NAME_DIALOG_TAG = "media_detail"
        const val DESCRIPTION_DELAY_MILLIS = 600L
    }
}

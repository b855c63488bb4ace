/*
 * Drives a screen that browses a share opened through an owner id and share hash, which may need a
 * pin, and lets the user rename, create, trash, upload and download items in it. `initialize` runs
 * once: it restores or creates the share context, requests the first listing and subscribes to the
 * dialog and share-alteration event buses. `getShareDetails` calls the network on an io thread,
 * turns the response into a resource list, share info and writable flag, and maps each failure
 * type to a `ShareContentState`. The navigation manager comes either from the saved Bundle or from
 * the first successful response. After that, `requestFolderContent` always loads its current
 * segment. `onSaveInstanceState` writes the same keys that `initialize` reads back.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.OpenResourceState
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment.ConfirmationDialogEvent
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.converter.ToResourceConverter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest.ExpiredShareException
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest.NotFoundException
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest.PinMissingException
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest.WrongPinException
import com.meltarix.portal.android.onlinestorage.transfer.Source
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.viewmodel.Event
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Each collaborator is injected, and the ViewModel keeps no reference to any Android view; results
 * reach the UI only through the LiveData fields below.
 */
class ExternalShareViewModel(
    private val externalShareNetworkRequest: ExternalShareNetworkRequest,
    private val transferHelper: TransferHelper,
    private val externalShareContextEditor: ExternalShareContextEditor,
    private val listSorter: ResourceListSorter,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val confirmationDialogEventBus: ConfirmationDialogEventBus,
    private val connectedSharesRepository: ConnectedSharesRepository,
    private val resourceOpenerDecider: ResourceOpenerDecider
) : ViewModel() {

    /**
     * Null until it is restored from a Bundle or built from the first successful response. While
     * it is null, `isRoot` reports true, loads target the root alias, and `LOADING` is flagged as
     * a first load.
     */
    @Suppress("MemberNameEqualsClassName")
    private var navigationManager: NavigationManager? = null
    /**
     * Guards `initialize` so that calling it again on the same instance neither reloads nor
     * subscribes to the event buses a second time.
     */
    private var initialized = false

    /**
     * Used to sort each folder listing; it is saved and restored by its string value.
     */
    private var sortOrder = SortOrder.MODIFICATION_DATE_DESC
    var isFileViewModeList = false
    /**
     * Holds the share identity plus the pin last used. Anything that reads it before `initialize`
     * throws, including the default `pin` argument of `getShareDetails`.
     */
    private lateinit var shareContext: ExternalShareContextWithPin
    private lateinit var accountId: AccountId

    /**
     * Each of these becomes non-null on first use and is never reset, so the guarded work runs at
     * most once per ViewModel. The second disposable is shared by `updateShareHasExpired` and
     * `updateShareHasPin`, so whichever runs first blocks the other.
     */
    private var connectShareToAccountDisposable: Disposable? = null
    private var updateConnectedShareOnErrorDisposable: Disposable? = null

    /**
     * Sticky flag: once the header has been expanded it stays true, and it survives recreation
     * through the saved Bundle.
     */
    private var shareHeaderHasBeenShown = false

    /**
     * `SingleLiveData` is used for one-shot events such as errors, so they are meant to be
     * delivered once rather than replayed like the `MutableLiveData` state fields.
     */
    private val error = SingleLiveData<Throwable>()
    val errorLiveData: LiveData<Throwable>
        get() = error

    private val shareContentState = MutableLiveData<ShareContentState>()
    val shareContentStateLiveData: LiveData<ShareContentState>
        get() = shareContentState

    private val title = MutableLiveData<String>()
    val titleLiveData: LiveData<String>
        get() = title

    private val shareInfo = MutableLiveData<ShareInfo>()
    val shareInfoLiveData: LiveData<ShareInfo>
        get() = shareInfo

    private val writableActionsVisibility = MutableLiveData<Boolean>()
    val writableActionsVisibilityLiveData: LiveData<Boolean>
        get() = writableActionsVisibility

    private val connectShareError = SingleLiveData<ConnectingShareErrorType>()
    val connectShareErrorLiveData: LiveData<ConnectingShareErrorType>
        get() = connectShareError

    private val resourceNameError = SingleLiveData<ResourceNameError>()
    val resourceNameErrorLiveData: LiveData<ResourceNameError>
        get() = resourceNameError

    private val moveToTrashConfirmationDialog = SingleLiveData<ConfirmationDialogEvent>()
    val moveToTrashConfirmationDialogLiveData: LiveData<ConfirmationDialogEvent>
        get() = moveToTrashConfirmationDialog

    private val gotoAllSharesVisibility = MutableLiveData<Boolean>()
    val gotoAllSharesVisibilityLiveData: LiveData<Boolean>
        get() = gotoAllSharesVisibility

    /**
     * Passed straight through from the decider, which fills it when `onResourceClick` hands it a
     * file.
     */
    val openResourceLiveData: LiveData<Event<OpenResourceState>> = resourceOpenerDecider.openState

    /**
     * Only subscriptions added here are disposed in `onCleared`; the fire-and-forget calls in
     * `rename`, `createFolder`, `moveResourcesToTrash` and `handleNotFoundShare` are not tracked.
     */
    private var disposables = CompositeDisposable()

    val currentSortOrder: SortOrder
        get() = sortOrder

    /**
     * Only the first call has any effect. `ownerId` and `shareHash` are used only when there is no
     * saved state, because on recreation the saved share context, including its pin, takes
     * precedence.
     */
    fun initialize(savedInstanceState: Bundle?, ownerId: String, shareHash: String, accountId: AccountId, allowGotoAllShares: Boolean = true) {
        if (!initialized) {
            initialized = true
            this.accountId = accountId
            if (savedInstanceState != null) {
                with(NavigationManagerFactory) {
                    // Navigation is restored only if the Bundle holds stored segments. Otherwise
                    // the manager stays null and is created from the next successful response.
                    if (isRestorableFromBundle(savedInstanceState)) {
                        navigationManager = restoreOrCreate(savedInstanceState, createRootSegment())
                    }
                }
                // The `!!` calls require that the Bundle came from `onSaveInstanceState`; a Bundle
                // missing these keys throws here.
                shareContext = savedInstanceState.getParcelable(STATE_SHARE_CONTEXT)!!
                sortOrder = SortOrder.fromString(savedInstanceState.getString(STATE_SORT_ORDER))!!
                writableActionsVisibility.value = savedInstanceState.getBoolean(STATE_WRITABLE_ACTIONS_VISIBILITY)
                title.value = savedInstanceState.getString(STATE_TITLE)
                shareHeaderHasBeenShown = savedInstanceState.getBoolean(STATE_SHARE_HEADER_SHOWN)
            } else {
                // A fresh open starts with no pin. A pin-protected share therefore first fails
                // with `PinMissingException`, and the UI then asks for the pin.
                shareContext = ExternalShareContextWithPin(ExternalShareContext(ownerId, shareHash), null)
            }
            gotoAllSharesVisibility.value = allowGotoAllShares

            // Registers the share with the context editor before loading. `getShareDetails`
            // registers it again with the pin once a response succeeds.
            externalShareContextEditor.addExternalShare(shareContext.externalShareContext)
            requestFolderContent()

            // The subscriptions are set up after the first request is started; a restored instance
            // never reaches this point again because of the `initialized` guard.
            observeExternalShareAlteration()
            observeRenameDialog()
            observeCreateFolderNameDialog()
            observeMoveToTrashConfirmationDialog()
        }
    }

    private fun observeExternalShareAlteration() {
        disposables.add(externalShareAlteredEventBus.events
                .filter {
                    val (type, sharedResourceId) = it
                    return@filter navigationManager != null &&
                            type == ExternalShareAlteredEventBus.EventType.FILE_UPLOADED && sharedResourceId == navigationManager!!.getCurrentNavigationSegment().resource.resourceId
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refresh() }, { e -> Timber.e(e) }))
    }

    /**
     * The pin is written into `shareContext` before the call, so the later rename, create, trash
     * and transfer calls reuse it. The `LOADING` flag is true only while no navigation manager
     * exists, that is on the first load.
     */
    fun getShareDetails(resourceId: String = SmartDriveCommunicator.getAliases().root, pin: String? = shareContext.pin) {
        shareContext = shareContext.copy(pin = pin)
        shareContentState.value = ShareContentState.LOADING(navigationManager == null)
        // The whole map block below runs on the io scheduler, so UI fields changed inside it use
        // `postValue`.
        disposables.add(Single.fromCallable {
            externalShareNetworkRequest.getShareDetails(shareContext.externalShareContext.ownerId, shareContext.externalShareContext.shareHash, resourceId, pin)
        }
                .map { shareResponse ->
                    // saving the share context
                    externalShareContextEditor.addExternalShare(shareContext.externalShareContext, pin)
                    // Only a root response links the share to the account and yields real share
                    // info. Subfolder loads use fixed values instead: expiration -1 and every flag
                    // false.
                    val resultInfo = if (resourceId == SmartDriveCommunicator.getAliases().root) {
                        connectExternalShareToAccountIfNeeded(shareResponse)
                        parseShareInfo(shareResponse)
                    } else ShareInfo(-1, false, false, false)
                    // Must run before `decideWritableActionsVisibility`, which asks `isRoot()`. On
                    // the first response the manager is created here with the loaded resource as
                    // its root.
                    initializeNavigationManagerIfNeeded(resourceId, shareResponse)
                    decideWritableActionsVisibility(shareResponse)
                    val result = mapResponseToResources(shareResponse)
                    // The loaded resources are tied to this share context, presumably so later
                    // per-resource actions can find which share they came from.
                    externalShareContextEditor.addExternalResources(result, shareContext.externalShareContext)
                    ExternalShareState(result, resultInfo)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resultState: ExternalShareState ->
                    shareContentState.value = ShareContentState.LOADED(resultState.resources)
                    // Folder loads replace `shareInfo` too, so after moving into a subfolder it
                    // holds the fixed subfolder values until the root is loaded again.
                    shareInfo.value = resultState.shareInfo
                }, { throwable ->
                    writableActionsVisibility.postValue(false)
                    // Branches are tested top to bottom, so the share-specific exceptions are
                    // matched before the generic `SmartDriveException` branch. Anything unmatched
                    // is treated as unknown.
                    when {
                        throwable is PinMissingException -> {
                            // Asks the UI for a pin and records in the connected-shares repository
                            // that this share has one.
                            shareContentState.value = ShareContentState.REQUIRE_PIN
                            updateShareHasPin()
                        }
                        throwable is WrongPinException -> {
                            // No repository update here; the UI only shows the wrong-pin state,
                            // and a retry goes back through `getShareDetails` with a new pin.
                            shareContentState.value = ShareContentState.WRONG_PIN
                        }
                        throwable is ExpiredShareException -> {
                            // Marks the share expired in the UI and updates its stored expiration
                            // through the connected-shares repository.
                            shareContentState.value = ShareContentState.ERROR.EXPIRED_SHARE
                            updateShareHasExpired()
                        }
                        throwable is NotFoundException -> {
                            handleNotFoundShare()
                        }
                        throwable is SmartDriveException -> {
                            // Network failures show a connection problem and emit the error, but
                            // are not crash-reported. Other SmartDrive error types are handled
                            // like unknown exceptions.
                            if (throwable.type.isNetworkException()) {
                                shareContentState.value = ShareContentState.ERROR.CONNECTION_PROBLEM
                                error.value = throwable
                            } else {
                                handleGetDetailsUnknownException(throwable)
                            }
                        }
                        else -> {
                            handleGetDetailsUnknownException(throwable)
                        }
                    }
                }))
    }

    /**
     * Expects a non-null share list with at least one entry. Otherwise the `!!` or the index
     * throws inside the map block, and that error ends up in `handleGetDetailsUnknownException`.
     */
    private fun parseShareInfo(shareResponse: ResponseInfo): ShareInfo {
        val share = shareResponse.share!!.share[0]
        // A missing expiration becomes -1.
        return ShareInfo(
                share.expirationMillis?.toLong() ?: -1,
                share.resourcePermission.writable,
                true,
                !shareHeaderHasBeenShown || shareInfo.value?.isExpanded ?: true)
    }

    private fun observeRenameDialog() {
        // Renames happen only while a listing is loaded and only when the name actually differs.
        // Name errors from the dialog go to `resourceNameError`; every other result type is
        // ignored.
        disposables.add(resourceNameDialogEventBus.getEvents("EXTERNAL_SHARE_RENAME_TAG").subscribe(
                { result: ResourceNameDialogResult ->
                    when (result) {
                        is ResourceNameDialogResult.SuccessRenaming -> shareContentState.value?. let {
                            if (it is ShareContentState.LOADED && isNameChanged(it, result)) {
                                rename(result)
                            }
                        }
                        is ResourceNameDialogResult.Error -> resourceNameError.value = result.error
                        else -> {}
                    }
                },
                { e -> Timber.e(e) }))
    }

    private fun observeMoveToTrashConfirmationDialog() {
        // Confirmation results are forwarded to the UI unchanged; the UI decides whether to call
        // `moveResourcesToTrash`.
        disposables.add(confirmationDialogEventBus.getEvents("MOVE_TO_TRASH_CONFIRMATION_TAG").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result: ConfirmationDialogEvent ->
                    moveToTrashConfirmationDialog.value = result
                },
                { e -> Timber.e(e) }))
    }

    private fun observeCreateFolderNameDialog() {
        // A new folder is created only when a listing is loaded. That also guarantees the
        // navigation manager exists for `createFolder`.
        disposables.add(resourceNameDialogEventBus.getEvents("EXTERNAL_SHARE_CREATE_FOLDER_TAG").subscribe(
                { result: ResourceNameDialogResult ->
                    when (result) {
                        is ResourceNameDialogResult.SuccessCreating -> shareContentState.value?. let {
                            if (it is ShareContentState.LOADED) {
                                createFolder(result.newName)
                            }
                        }
                        is ResourceNameDialogResult.Error -> resourceNameError.value = result.error
                        else -> {}
                    }
                },
                { e -> Timber.e(e) }))
    }

    /**
     * Renames the item on an io thread with the current pin, then reloads the folder on success.
     * Any failure goes to `error` without crash reporting.
     */
    @SuppressLint("CheckResult")
    private fun rename(resourceNameResult: ResourceNameDialogResult.SuccessRenaming) {
        Completable.fromCallable {
            externalShareNetworkRequest.renameResource(shareContext.externalShareContext.ownerId, shareContext.externalShareContext.shareHash, resourceNameResult.resourceToRename.resourceId, resourceNameResult.newName, shareContext.pin)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ refresh() }, { throwable: Throwable -> error.value = throwable })
    }

    /**
     * Returns false only when the loaded list holds the same resource id already carrying the new
     * name. Example: renaming id "a" from "x" to "x" returns false, while an id not in the list
     * counts as changed.
     */
    private fun isNameChanged(contentState: ShareContentState.LOADED, resourceNameResult: ResourceNameDialogResult.SuccessRenaming): Boolean {
        val resources = contentState.resources
        if (resources.isNotEmpty()) {
            for (resource in resources) {
                if (resource.resourceId == resourceNameResult.resourceToRename.resourceId && resource.name == resourceNameResult.newName) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs only if neither this method nor `updateShareHasPin` has run before on this instance.
     * The result is only logged, not shown in the UI.
     */
    private fun updateShareHasExpired() {
        if (updateConnectedShareOnErrorDisposable == null) {
            updateConnectedShareOnErrorDisposable = Single.fromCallable {
                connectedSharesRepository.updateConnectedShareOnError(accountId, shareContext.externalShareContext, null, 1L)
            }
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        Timber.v("Share expiration millis updated!")
                    }, { e ->
                        Timber.e(e, "Couldn't update share expiration millis")
                    })
        }
    }

    /**
     * Sets hasPin to true for the connected share, under the same once-only guard as
     * `updateShareHasExpired`.
     */
    private fun updateShareHasPin() {
        if (updateConnectedShareOnErrorDisposable == null) {
            updateConnectedShareOnErrorDisposable = Single.fromCallable {
                connectedSharesRepository.updateConnectedShareOnError(accountId, shareContext.externalShareContext, true)
            }
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        Timber.v("Share hasPin set to true!")
                    }, { e ->
                        Timber.e(e, "Couldn't set hasPin value")
                    })
        }
    }

    @SuppressLint("CheckResult")
    private fun handleNotFoundShare() {
        // The repository is queried on an io thread, so the state is set with `postValue`. A
        // connected share is deleted and a `CONNECTED_SHARE_MODIFIED` event is posted so other
        // subscribers can update.
        Completable.fromCallable {
            if (connectedSharesRepository.isShareConnected(shareContext.externalShareContext)) {
                shareContentState.postValue(ShareContentState.ERROR.NOT_FOUND_CONNECTED)
                connectedSharesRepository.deleteShare(shareContext.externalShareContext.shareHash)
                externalShareAlteredEventBus.post(ExternalShareAlteredEventBus.Event(ExternalShareAlteredEventBus.EventType.CONNECTED_SHARE_MODIFIED))
            } else {
                shareContentState.postValue(ShareContentState.ERROR.NOT_FOUND)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ }, { e ->
                    shareContentState.postValue(ShareContentState.ERROR.NOT_FOUND)
                    // If the repository check itself fails, the user still sees the plain
                    // `NOT_FOUND` state.
                    Timber.w(e, "Error while trying to figure out if share is connected")
                })
    }

    /**
     * Called from inside the io map of a root load, but guarded so only the first successful root
     * response creates or updates the connected share.
     */
    private fun connectExternalShareToAccountIfNeeded(shareResponse: ResponseInfo) {
        if (connectShareToAccountDisposable == null) {
            connectShareToAccountDisposable = Single.fromCallable {
                connectedSharesRepository.createOrUpdateConnectedShare(accountId, shareContext.externalShareContext, shareResponse)
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Timber.v("Share connected to the account!")
                    }, { e ->
                        val errorType = ConnectingShareErrorType.fromThrowable(e)
                        connectShareError.setValue(errorType)
                        when (errorType) {
                            ConnectingShareErrorType.UNKNOWN -> CrashInfo.submitHandledCrash(e, "Share couldn't connect to the account")
                            ConnectingShareErrorType.LIMIT_REACHED -> CrashInfo.submitHandledCrash(e, "Share couldn't connect to the account. Limit reached")
                            else -> {}
                        }
                    })
        }
    }

    /**
     * Changes the flag only for a root response with share entries. Subfolder loads keep the value
     * set at the root.
     */
    private fun decideWritableActionsVisibility(shareResponse: ResponseInfo) {
        val shareList = shareResponse.share
        if (isRoot() && shareList != null && shareList.share.isNotEmpty()) {
            writableActionsVisibility.postValue(shareList.share[0].resourcePermission.writable)
        }
    }

    /**
     * Shows the generic error state, emits the throwable, and reports it as a handled crash.
     */
    private fun handleGetDetailsUnknownException(throwable: Throwable) {
        shareContentState.value = ShareContentState.ERROR.UNKNOWN
        error.value = throwable
        CrashInfo.submitHandledCrash(throwable, "Unknown exception when getSharedDetails")
    }

    /**
     * The first successful response defines the navigation root. Its segment is built from the
     * requested id and the name returned by the server, and that name becomes the title.
     */
    private fun initializeNavigationManagerIfNeeded(resourceId: String, shareResponse: ResponseInfo) {
        if (navigationManager == null) {
            with(NavigationManagerFactory) {
                navigationManager = restoreOrCreate(null, createSegment(resourceId, shareResponse.info.name))
            }
            title.postValue(navigationManager!!.getCurrentNavigationSegment().resource.name)
        }
    }

    /**
     * A container response is converted to its children sorted by the current order. A single-file
     * share becomes a one-element list.
     */
    private fun mapResponseToResources(shareResponse: ResponseInfo): List<Resource> {
        return if (shareResponse.info.isContainer()) {
            val converter = ToResourceConverter.convert(shareResponse.info.children, true)
            listSorter.getSortedList(converter, sortOrder)
        } else {
            listOf(ToResourceConverter.convert(shareResponse))
        }
    }

    fun changeSortOrder(sortOrder: SortOrder) {
        // Compared by reference, then the current folder is reloaded with the new order. Choosing
        // the same order does nothing.
        if (this.sortOrder !== sortOrder) {
            this.sortOrder = sortOrder
            requestFolderContent()
        }
    }

    /**
     * Creates the folder inside the currently displayed folder, then reloads it. The `!!` relies
     * on the LOADED check in the dialog observer.
     */
    @SuppressLint("CheckResult")
    private fun createFolder(folderName: String) {
        Completable.fromCallable {
            externalShareNetworkRequest.createContainerResource(shareContext.externalShareContext.ownerId, shareContext.externalShareContext.shareHash, navigationManager!!.getCurrentNavigationSegment().resource.resourceId, folderName, shareContext.pin)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refresh() }, { throwable: Throwable ->
                    if (throwable is SmartDriveException) {
                        // Duplicate names, invalid names and network errors are expected
                        // user-facing errors, so they are shown without a crash report. Every
                        // other failure is shown and reported.
                        if (throwable.type == ErrorType.GENERAL_DUPLICATE_FOLDER
                                || throwable.type == ErrorType.GENERAL_NAME_NOT_VALID
                                || throwable.type.isNetworkException()) {
                            error.value = throwable
                            return@subscribe
                        }
                    }
                    error.value = throwable
                    CrashInfo.submitHandledCrash(throwable, "Unknown exception when creating a folder in external share")
                })
    }

    /**
     * Trashes the given ids with the current pin, then reloads.
     */
    @SuppressLint("CheckResult")
    fun moveResourcesToTrash(resourceIds: List<String>) {
        Completable.fromCallable { externalShareNetworkRequest.moveResourcesToTrash(shareContext.externalShareContext.ownerId, shareContext.externalShareContext.shareHash, resourceIds, shareContext.pin) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ refresh() }, { throwable ->
                    if (throwable is SmartDriveException && throwable.type.isNetworkException()) {
                        error.value = throwable
                    } else if (throwable is SmartDriveException && throwable.type == ErrorType.GENERAL_MULTIPART_PARTIAL_ERROR) {
                        error.value = throwable
                        refresh()
                    } else {
                        error.value = throwable
                        CrashInfo.submitHandledCrash(throwable, "Unknown exception when trashing resources in external share")
                    }
                })
    }

    /**
     * Downloads go through the transfer helper together with the share context, so the pin travels
     * with them.
     */
    @SuppressLint("CheckResult")
    fun downloadResources(resources: Set<Resource>) {
        transferHelper.startDownloadOfExternalResource(resources, shareContext)
    }

    /**
     * Uploads target the folder currently shown. Before the first successful load there is no
     * target, so the call is only logged.
     */
    fun uploadResources(uris: List<Uri>) {
        if (navigationManager != null) {
            val sources = Source.fromUris(uris)
            val resourceId = navigationManager!!.getCurrentNavigationSegment().resource.resourceId
            transferHelper.startManualUploadIntoSharedFolder(sources, resourceId, shareContext)
        } else {
            Timber.e("Trying to uploadResources() before initializing navigationManager")
        }
    }

    /**
     * Returns true when back was consumed by moving to the parent folder, which is then reloaded.
     * Returns false at the root or before navigation exists, leaving back handling to the caller.
     */
    fun backPressed(): Boolean {
        return navigationManager?.let {
            if (it.goUp()) {
                requestFolderContent()
                return true
            }
            return false
        } ?: run {
            return false
        }
    }

    /**
     * With no navigation manager the screen is treated as being at the root.
     */
    fun isRoot(): Boolean {
        return navigationManager?.isRoot() ?: true
    }

    /**
     * With navigation, the title is set from the segment and that segment is loaded with the
     * current pin. Without it, the root alias is loaded.
     */
    private fun requestFolderContent() {
        navigationManager?.run {
            title.value = currentNavigationSegment.resource.name
            getShareDetails(currentNavigationSegment.resource.resourceId)
        } ?: getShareDetails()
    }

    fun refresh() {
        requestFolderContent()
    }

    /**
     * Folders are navigated into. Files go to the opener decider together with the loaded sibling
     * list, which happens only while the state is LOADED.
     */
    fun onResourceClick(resource: Resource, scrollPosition: ScrollPosition?) {
        if (resource.isContainer()) {
            openFolder(resource, scrollPosition)
        } else {
            shareContentState.value.let {
                if (it is ShareContentState.LOADED) {
                    resourceOpenerDecider.handleResource(
                            resource, it.resources, null, resource.parentResourceId, null, null, true)
                } else {
                    Timber.wtf("how do you click when its not loaded?")
                }
            }
        }
    }

    /**
     * The scroll position is stored on the current segment before descending, so going back can
     * restore it. Nothing happens before navigation exists.
     */
    fun openFolder(resource: Resource, scrollPosition: ScrollPosition?) {
        navigationManager?.run {
            storeCurrentScrollPosition(scrollPosition)
            goDown(NavigationSegment(resource))
            requestFolderContent()
        }
    }

    /**
     * Both accessors use `!!` and throw if called before a navigation manager exists, unlike
     * `storeCurrentScrollPosition`.
     */
    var currentScrollPosition: ScrollPosition?
        get() = navigationManager!!.getCurrentScrollPosition()
        set(value) {
            navigationManager!!.setCurrentScrollPosition(value)
        }

    fun storeCurrentScrollPosition(scrollPosition: ScrollPosition?) {
        navigationManager?.setCurrentScrollPosition(scrollPosition)
    }

    /**
     * Once the header has been expanded, the sticky flag stays true. The current info is copied
     * with the new expanded state; if there is no info yet, it stays null.
     */
    fun onShareHeaderStateChanged(expanded: Boolean) {
        shareHeaderHasBeenShown = shareHeaderHasBeenShown || expanded
        shareInfo.value = shareInfo.value?. copy(isExpanded = expanded)
    }

    /**
     * Writes the keys that `initialize` reads. Unset writable visibility is saved as false and an
     * unset title as "".
     */
    fun onSaveInstanceState(outState: Bundle) {
        navigationManager?. let { NavigationManagerFactory.storeNavigationSegments(outState, it.navigationSegments) }
        outState.putParcelable(STATE_SHARE_CONTEXT, shareContext)
        outState.putString(STATE_SORT_ORDER, sortOrder.value)
        outState.putBoolean(STATE_WRITABLE_ACTIONS_VISIBILITY, writableActionsVisibility.value ?: false)
        outState.putString(STATE_TITLE, title.value ?: "")
        outState.putBoolean(STATE_SHARE_HEADER_SHOWN, shareHeaderHasBeenShown)
    }

    /**
     * Disposes the tracked subscriptions, including the event-bus observers, so they stop calling
     * `refresh` after the screen is gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Bundle keys shared by `onSaveInstanceState` and `initialize`; changing one breaks restoring
     * state saved under the old key.
     */
    companion object {
        private const val STATE_SORT_ORDER = "state_sort_order"
        private const val STATE_SHARE_CONTEXT = "state_share_context"
        private const val STATE_TITLE = "state_title"
        private const val STATE_WRITABLE_ACTIONS_VISIBILITY = "state_writable_actions_visibility"
        private const val STATE_SHARE_HEADER_SHOWN = "STATE_SHARE_HEADER_SHOWN"
    }
}

/*
 * A view model for choosing a destination folder and running a copy, move or add there.
 * triggerOperation builds the operation for the current folder. prepare counts name conflicts on
 * an IO thread, then runs the operation plainly, runs it with RENAME, or asks through a conflict
 * dialog. performTargetOperation shows progress and performs the operation. The copy and move
 * finish callbacks close progress only for the operation still running. The displayed path is
 * rebuilt on every folder request.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModel
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines.CDispatchers
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CopyResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.IntentResolver
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class TargetOperationViewModel(
    explorerRepository: ExplorerRepository,
    onlineStorageAccountManager: OnlineStorageAccountManager,
    devicePerformanceIndicator: DevicePerformanceIndicator,
    containerEvents: ContainerEvents,
    folderContentStateMachine: FolderContentStateMachine,
    resourceRepository: ResourceRepository,
    transferHelper: TransferHelper,
    androidPermissions: AndroidPermissions,
    tracker: Tracker,
    context: Context,
    resourceOpenerDecider: ResourceOpenerDecider,
    private val sendTextIntentHelper: SendTextIntentHelper,
) : ExplorerViewModel(
    explorerRepository,
    onlineStorageAccountManager,
    devicePerformanceIndicator,
    containerEvents,
    folderContentStateMachine,
    resourceRepository,
    transferHelper,
    androidPermissions,
    tracker,
    context,
    resourceOpenerDecider,
    CoroutineScope(CDispatchers.main + SupervisorJob()),
) {
    /**
     * The path shown for the current folder, built from the segment names below the root.
     */
    private val resourcePath = MutableLiveData<String?>()
    val resourcePathLiveData: LiveData<String?> = resourcePath
    val showProgressDialogLiveData = MutableLiveData<ProgressDetail>()
    val hideProgressDialogLiveData = MutableLiveData<Void?>()
    val conflictResolutionDialogLiveData = MutableLiveData<ConflictDetail?>()
    val opSuccessfulCallbackLiveData = MutableLiveData<AbstractChildrenOperation?>()

    /**
     * The operation last handed to performTargetOperation. finish ignores callbacks for any other
     * operation.
     */
    private var runningOperation: AbstractChildrenOperation? = null

    override fun getNavigationManager(savedInstanceState: Bundle?): NavigationManager =
        NavigationManagerFactory.restoreOrCreate(savedInstanceState, NavigationManagerFactory.createRootSegment())

    override fun requestFolderContent() {
        // The root segment is dropped and the rest are joined with "/". The root shows "/", and
        // folders Photos then Trips show "/Photos/Trips". A null name adds an empty part.
        resourcePath.value = "/" + navigationManager.navigationSegments.drop(1).joinToString("/") { it.resource.name ?: "" }
        super.requestFolderContent()
    }

    fun triggerOperation(
        operation: String?,
        @Suppress("UNUSED_PARAMETER") sourceContainer: String?,
        intentSources: List<Resource>,
        performNoConflictResolution: Boolean,
        intent: Intent,
    ) {
        // The sources taken from the intent are meant for the folder currently shown.
        val builder = AbstractChildrenOperation.Builder(intentSources, currentResourceId)
        // A null or unrecognised operation does nothing.
        when (operation) {
            // Both copy variants build a copy operation. The auto-rename one behaves as if
            // performNoConflictResolution were true, so conflicts are renamed without asking.
            TargetOperationActivity.OPERATION_COPY, TargetOperationActivity.OPERATION_COPY_AUTO_RENAME ->
                prepare(CopyResourcesOperation(builder), R.string.cloud_title_dialog_copy, performNoConflictResolution ||
                    operation == TargetOperationActivity.OPERATION_COPY_AUTO_RENAME)
            TargetOperationActivity.OPERATION_MOVE ->
                prepare(MoveResourcesOperation(builder), R.string.cloud_title_dialog_move, performNoConflictResolution)
            TargetOperationActivity.OPERATION_ADD -> {
                // Without a selected account, the add request is dropped without any message.
                val accountId = onlineStorageAccountManager.selectedAccountId ?: return
                // If the intent carries no URIs, the helper builds a file intent from it and that
                // intent's URIs are used. If the helper returns null, the upload dialog gets an
                // empty list.
                val uris = IntentResolver.getUris(intent).ifEmpty {
                    sendTextIntentHelper.createFileIntent(accountId, intent)?.let { IntentResolver.getUris(it) } ?: emptyList()
                }
                uploadDialog.value = UploadPayload(accountId, currentResourceId, uris, true, true)
            }
        }
    }

    /**
     * Conflicts are counted off the main thread, and the choice is made back on it. With 0
     * conflicts, the operation runs without a resolution. With 3 conflicts and
     * performNoConflictResolution, it runs with RENAME. With 3 conflicts otherwise, the conflict
     * dialog is shown with the count 3. Errors while counting go to the error LiveData.
     */
    private fun prepare(operation: AbstractChildrenOperation, title: Int, performNoConflictResolution: Boolean) {
        val progressDetail = ProgressDetail(
            GenericTargetOperationPerformer(operation, resourceRepository),
            context.getString(title),
            context.getString(R.string.cloud_txt_please_wait),
        )
        disposables.add(
            Single.fromCallable { progressDetail.operationPerformer.countConflicts() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ conflicts ->
                    when {
                        conflicts == 0 -> performTargetOperation(progressDetail, null)
                        performNoConflictResolution -> performTargetOperation(progressDetail, TargetOperationConflictResolution.RENAME)
                        else -> conflictResolutionDialogLiveData.value = ConflictDetail(progressDetail, conflicts)
                    }
                }, error::setValue),
        )
    }

    /**
     * Progress is shown and the operation recorded before work starts, so a finish callback for it
     * is recognised. Success does nothing here, because finish hides the progress. An error hides
     * the progress at once and posts the error.
     */
    fun performTargetOperation(progressDetail: ProgressDetail, resolution: TargetOperationConflictResolution?) {
        showProgressDialogLiveData.value = progressDetail
        runningOperation = progressDetail.operationPerformer.operation
        disposables.add(
            Single.fromCallable { progressDetail.operationPerformer.perform(resolution) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, {
                    hideProgressDialogLiveData.value = null
                    error.value = it
                }),
        )
    }

    fun onCopyFinished(operation: CopyResourcesOperation) = finish(operation)

    fun onMoveFinished(operation: MoveResourcesOperation) = finish(operation)

    private fun finish(operation: AbstractChildrenOperation) {
        // This is an identity check: a callback for any operation other than the one last started
        // is ignored, so it can't close the current progress dialog.
        if (operation !== runningOperation) return
        hideProgressDialogLiveData.value = null
        // Progress is hidden first, and then observers learn which operation completed.
        opSuccessfulCallbackLiveData.value = operation
    }
}

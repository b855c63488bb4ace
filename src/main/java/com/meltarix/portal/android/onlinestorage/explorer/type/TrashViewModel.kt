/*
 * Adds trash behaviour on top of ExplorerViewModel: navigation built from the trash segment,
 * emptying the whole trash after confirmation, and deleting selected items. Both operations run as
 * coroutines in viewModelScope, the same scope handed to the base class. Failures are logged and
 * set on the inherited error value rather than thrown. Confirmations only take effect once
 * startObservation has run, since that is what subscribes to the dialog events.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.content.Context
import android.os.Bundle

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModel
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines.CDispatchers
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator

import io.reactivex.BackpressureStrategy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow

import timber.log.Timber

class TrashViewModel(
    explorerRepository: ExplorerRepository,
    onlineStorageAccountManager: OnlineStorageAccountManager,
    devicePerformanceIndicator: DevicePerformanceIndicator,
    private val containerEvents: ContainerEvents,
    folderContentStateMachine: FolderContentStateMachine,
    private val resourceRepository: ResourceRepository,
    transferHelper: TransferHelper,
    androidPermissions: AndroidPermissions,
    private val tracker: Tracker,
    applicationContext: Context,
    resourceOpenerDecider: ResourceOpenerDecider,
    private val viewModelScope: CoroutineScope = CoroutineScope(CDispatchers.main + SupervisorJob())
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
    applicationContext,
    resourceOpenerDecider,
    viewModelScope
) {

    companion object {
        /**
         * Must equal the tag TrashFragment gives its confirmation dialog, since it is the key
         * passed to emptyTrashObservable.
         */
        const val EXPLORER_EMPTY_TRASH_CONFIRMATION_EVENT_TAG = "EXPLORER_EMPTY_TRASH_CONFIRMATION_TAG"
    }

    override fun getNavigationManager(args: Bundle?): NavigationManager =
        NavigationManagerFactory.restoreOrCreate(args, NavigationManagerFactory.createTrashSegment())

    override fun startObservation() {
        super.startObservation()
        // collect below suspends for as long as the stream lives, so it gets its own coroutine
        // instead of blocking startObservation.
        viewModelScope.launch {
            observeEmptyTrashConfirmationDialog()
        }
    }

    private suspend fun observeEmptyTrashConfirmationDialog() {
        // LATEST keeps only the newest event while emptyTrash is still running, so quick repeated
        // confirmations collapse instead of queuing. catch handles only upstream errors: it logs
        // them, and the flow then ends, so later confirmations are no longer seen. Negative
        // answers are ignored.
        containerEvents.emptyTrashObservable(EXPLORER_EMPTY_TRASH_CONFIRMATION_EVENT_TAG)
            .toFlowable(BackpressureStrategy.LATEST)
            .asFlow()
            .catch { Timber.w(it) }
            .collect { event: ConfirmationDialogFragment.ConfirmationDialogEvent ->
                // The user confirmed emptying the trash
                if (event.isPositive) {
                    // Failures here are caught by this try rather than by catch above, so a failed
                    // emptying is reported through error and the next event is still handled.
                    try {
                        resourceRepository.emptyTrash()
                    } catch (e: Exception) {
                        Timber.w(e, "Error in emptying trash")
                        error.value = e
                    }
                }
            }
    }

    fun onActionDeleteFromTrash(selectedResources: Set<Resource>) {
        // Tracked before the launch, so the event is counted even if the deletion later fails.
        tracker.callTracker(TrackerSection.ITEM_DELETE)

        // The whole selected set goes to deleteFromTrash in one call. Errors are logged and
        // exposed through error, never rethrown.
        viewModelScope.launch {
            try {
                resourceRepository.deleteFromTrash(selectedResources)
            } catch (e: Exception) {
                Timber.w(e, "Error in deleting resource from trash")
                error.value = e
            }
        }
    }
}

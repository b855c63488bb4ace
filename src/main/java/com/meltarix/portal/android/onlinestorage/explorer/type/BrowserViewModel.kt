/*
 * Holds folder state for BrowserFragment on top of ExplorerViewModel: the navigation segment to
 * open, the parent id of a scroll target, the selected account and the screen title. The title is
 * a fixed string for the root alias and otherwise the current segment's resource name. When that
 * name is empty, the resource is fetched on an io thread through ResourceRepository. On success it
 * is posted to resourceLiveData, and if it matches the last segment on the navigation stack, that
 * segment is rebuilt from it with the old scroll position kept.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerRepository
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerViewModel
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentStateMachine
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines.CDispatchers
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

class BrowserViewModel(
    explorerRepository: ExplorerRepository,
    onlineStorageAccountManager: OnlineStorageAccountManager,
    private val devicePerformanceIndicator: DevicePerformanceIndicator,
    containerEvents: ContainerEvents,
    folderContentStateMachine: FolderContentStateMachine,
    private val resourceRepository: ResourceRepository,
    transferHelper: TransferHelper,
    androidPermissions: AndroidPermissions,
    tracker: Tracker,
    private val applicationContext: Context,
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

    /**
     * Null unless the fragment was opened with a scroll target; only read by
     * currentResourceIsTargetsParent.
     */
    var targetParentResourceId: String? = null

    override fun getDevicePerformanceIndicator() = devicePerformanceIndicator

    /**
     * Written only after a successful fetch in updateRootNavigationSegment; the fragment sees it
     * read-only through resourceLiveData.
     */
    private val resource = MutableLiveData<Resource>()

    val resourceLiveData = resource as LiveData<Resource>

    override fun getTitle(): String {
        // The root alias always gets the localized all-data label, whatever its segment is named.
        return if (SmartDriveCommunicator.aliases.root == currentResourceId) {
            applicationContext.getString(R.string.cloud_drawer_all_data)
        } else {
            val navSegmentTitle = navigationManager.currentNavigationSegment.resource.name

            // An empty name starts an async fetch, but this call still returns the empty string;
            // the real name reaches the fragment later through resourceLiveData.
            if (navSegmentTitle.isEmpty()) {
                updateResourceName(currentResourceId)
            }

            navSegmentTitle
        }
    }

    override fun getNavigationManager(savedInstanceState: Bundle?): NavigationManager {
        // Uses whatever navSegment holds at call time, which is the root segment from init unless
        // the fragment has assigned its own.
        return NavigationManagerFactory.restoreOrCreate(savedInstanceState, navSegment)
    }

    private fun updateResourceName(resId: String?) {
        // The subscription goes into disposables with the view model's others. Success updates the
        // stack; Error results and thrown errors are only logged.
        disposables.add(
            resourceRepository
                .getResource(resId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it is Result.Success) {
                        updateRootNavigationSegment(it.data)
                    } else if (it is Result.Error) {
                        Timber.d("Could not fetch resource: ${it.error}")
                    }
                }, {
                    Timber.d("Could not fetch resource: ${it?.message}")
                })
        )
    }

    private fun updateRootNavigationSegment(rootResource: Resource) {
        resource.value = rootResource

        val navigationManager = navigationManager
        val segments = navigationManager.navigationSegments
        val lastSegment = segments.peekLast()
        val segmentResourceId = lastSegment?.resource?.resourceId
        // Replacement happens only when the top of the stack is the fetched resource. Example:
        // segments [root, A] where A has an empty name; the fetch returns A, so A is polled and a
        // new A with the real name and A's old scroll position is offered back. If the top is
        // another folder, the stack is untouched, though resource has already emitted.
        if (rootResource.resourceId == segmentResourceId) {
            val segmentToReplace = segments.pollLast()

            // navSegment also points at the rebuilt segment, so later reads see the named one.
            navSegment = NavigationManagerFactory.createSegment(rootResource, segmentToReplace?.scrollPosition)
            segments.offerLast(navSegment)
        }
    }

    var navSegment: NavigationSegment

    var selectedAccountId: AccountId?

    init {
        // Defaults to a root segment so the property is set before the fragment assigns its own.
        navSegment = NavigationManagerFactory.createRootSegment()
        // Read once at construction; a later change of account is not picked up here.
        selectedAccountId = onlineStorageAccountManager.getSelectedAccountId()
    }
    /**
     * True when the folder shown is the one the fragment recorded as the scroll target's parent;
     * the fragment then looks up the target's row instead of using row 0.
     */
    fun currentResourceIsTargetsParent(): Boolean = with(currentResourceId) {
        this == targetParentResourceId
    }
}

/*
 * The explorer view model for the full drive. It forwards its dependencies to ExplorerViewModel
 * and runs coroutines on a main-dispatcher scope with a SupervisorJob, so one failing child
 * coroutine does not cancel the others. The root folder gets a fixed title. Navigation starts at
 * the drive root unless a saved path is restored.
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
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListPclHelper
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines.CDispatchers
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

@Suppress("UNUSED_PARAMETER")
class AllFilesViewModel(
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
    pclHelper: ResourceListPclHelper,
    spotlightManager: SpotlightManager,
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
     * At the root, the title is the fixed all-data string. Below the root, the base class supplies
     * the title.
     */
    override fun getTitle(): String = if (isRoot) context.getString(R.string.cloud_drawer_all_data) else super.getTitle()

    /**
     * A bundle holding stored segments brings back the previous path, for example after the screen
     * is recreated. Otherwise the path starts with the root segment alone.
     */
    override fun getNavigationManager(savedInstanceState: Bundle?): NavigationManager =
        NavigationManagerFactory.restoreOrCreate(savedInstanceState, NavigationManagerFactory.createRootSegment())
}

/*
 * Builds the explorer view models for the ViewModelProvider. The requested class is matched by its
 * simple name, and the matching model is built from the dependencies this factory was given. Every
 * model made by one factory receives the same instances, so they share the repositories, the
 * folder content state machine and the account manager. Eleven dependencies go to every model.
 * AllFilesViewModel also gets the PCL helper and the spotlight manager, and
 * TargetOperationViewModel gets the send-text helper. An unknown class fails rather than returning
 * null.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.explorer.type.AllFilesViewModel
import com.meltarix.portal.android.onlinestorage.explorer.type.BrowserViewModel
import com.meltarix.portal.android.onlinestorage.explorer.type.SendTextIntentHelper
import com.meltarix.portal.android.onlinestorage.explorer.type.TargetOperationViewModel
import com.meltarix.portal.android.onlinestorage.explorer.type.TrashViewModel
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListPclHelper
import com.meltarix.portal.android.onlinestorage.restfsrepository.ResourceRepository
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.utils.AndroidPermissions
import com.meltarix.portal.android.onlinestorage.utils.deviceinfo.DevicePerformanceIndicator

/**
 * Holds one instance of each dependency, passed by reference to every model this factory creates.
 * Adding a model type means adding its extra dependencies here as well.
 */
class ExplorerViewModelFactory(
        private val explorerRepository: ExplorerRepository,
        private val onlineStorageAccountManager: OnlineStorageAccountManager,
        private val containerEvents: ContainerEvents,
        private val devicePerformanceIndicator: DevicePerformanceIndicator,
        private val folderContentStateMachine: FolderContentStateMachine,
        private val resourceRepository: ResourceRepository,
        private val transferHelper: TransferHelper,
        private val androidPermissions: AndroidPermissions,
        private val tracker: Tracker,
        private val context: Context,
        private val resourceOpenerDecider: ResourceOpenerDecider,
        private val pclProviderHelper: ResourceListPclHelper,
        private val sendTextIntentHelper: SendTextIntentHelper,
        private val spotlightManager: SpotlightManager
) : ViewModelProvider.Factory {

    /**
     * Only the simple class name is compared, not the package. The result is cast unchecked to T,
     * which is sound because each branch builds exactly the class that was matched. Any other
     * requested class reaches the else branch and throws IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (modelClass.simpleName) {
            // Takes the eleven common dependencies followed by pclProviderHelper and
            // spotlightManager, in constructor order.
            AllFilesViewModel::class.java.simpleName -> AllFilesViewModel(explorerRepository,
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
                pclProviderHelper,
                spotlightManager) as T

            // Receives only the eleven common dependencies.
            TrashViewModel::class.java.simpleName -> {
                TrashViewModel(explorerRepository,
                    onlineStorageAccountManager,
                    devicePerformanceIndicator,
                    containerEvents,
                    folderContentStateMachine,
                    resourceRepository,
                    transferHelper,
                    androidPermissions,
                    tracker,
                    context,
                    resourceOpenerDecider) as T
            }

            // Takes the eleven common dependencies plus sendTextIntentHelper as the last argument.
            TargetOperationViewModel::class.java.simpleName ->
                TargetOperationViewModel(explorerRepository,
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
                        sendTextIntentHelper) as T

            // Like TrashViewModel, built from the eleven common dependencies only.
            BrowserViewModel::class.java.simpleName -> {
                BrowserViewModel(explorerRepository,
                    onlineStorageAccountManager,
                    devicePerformanceIndicator,
                    containerEvents,
                    folderContentStateMachine,
                    resourceRepository,
                    transferHelper,
                    androidPermissions,
                    tracker,
                    context,
                    resourceOpenerDecider) as T
            }
            else -> throw IllegalArgumentException("Invalid ViewModel class requested")
        }
    }
}

/*
 * Handles a click on a resource. A real container is navigated into and its content requested.
 * Anything else, including temporary containers, goes to the opener together with the loaded
 * folder content.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import timber.log.Timber

internal fun ExplorerViewModel.openClickedResource(resource: Resource, fileMode: FileMode) {
    if (resource.isContainer && !ResourceHelper.isTempResource(resource.resourceId)) {
        navigationManager.goDown(NavigationSegment(resource))
        // Runs after goDown, so navigation already points at the clicked folder.
        requestFolderContent()
    } else {
        val currentFolderContent = folderContentStateMachine.currentFolderContent
        if (currentFolderContent != null) {
            resourceOpenerDecider.handleResource(
                resource,
                currentFolderContent,
                onlineStorageAccountManager.selectedAccountId!!,
                navigationManager.currentNavigationSegment.resource.resourceId,
                fileMode
            )
        } else {
            // Without loaded folder content the click is only logged.
            Timber.e("Cant open resource without resource list")
        }
    }
}

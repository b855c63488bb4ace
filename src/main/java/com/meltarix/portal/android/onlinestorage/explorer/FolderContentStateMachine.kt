/*
 * Turns load events into FolderContentState values and remembers the last loaded list. That list
 * decides whether a loading or failure event produces a state at all.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class FolderContentStateMachine {
    var currentFolderContent: List<Resource>? = null
        private set

    fun reset() {
        currentFolderContent = null
    }

    /**
     * Returns a loading state only while nothing has been loaded since construction or reset().
     * Later reloads return null, so the current content stays on screen.
     */
    fun loading(viewMode: FileViewMode, sortOrder: SortOrder): FolderContentState? =
        if (currentFolderContent == null) FolderContentState.LOADING_FOLDER_1ST_TIME(viewMode, sortOrder) else null

    fun loaded(resources: List<Resource>, viewMode: FileViewMode, sortOrder: SortOrder): FolderContentState {
        currentFolderContent = resources
        return FolderContentState.DONE(resources, viewMode, sortOrder)
    }

    /**
     * A failure is returned only if no list, or an empty one, was loaded. Otherwise null leaves
     * the earlier list shown.
     */
    fun failed(viewMode: FileViewMode, sortOrder: SortOrder): FolderContentState? =
        if (currentFolderContent.isNullOrEmpty()) FolderContentState.FAILURE(viewMode, sortOrder) else null
}

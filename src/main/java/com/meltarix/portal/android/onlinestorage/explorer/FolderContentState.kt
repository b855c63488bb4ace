/*
 * Describes what a folder view shows: loaded resources, a failure, or a first-time load. Each
 * state carries the view mode and sort order to render with. toString gives only the subclass
 * name, so logs show "DONE" rather than the whole resource list.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class FolderContentState(val viewMode: FileViewMode, val sortOrder: SortOrder) {
    class DONE(val resources: List<Resource>, viewMode: FileViewMode, sortOrder: SortOrder) : FolderContentState(viewMode, sortOrder)

    class FAILURE(viewMode: FileViewMode, sortOrder: SortOrder) : FolderContentState(viewMode, sortOrder)

    class LOADING_FOLDER_1ST_TIME(viewMode: FileViewMode, sortOrder: SortOrder) : FolderContentState(viewMode, sortOrder)

    override fun toString(): String = javaClass.simpleName
}
